/*
 * Checks the feedback flow under Robolectric against AppTestCase's test server. sendFeedback
 * submits a title and content from FeedbackActivity, checks the new list row and returns the
 * intent the row's click started. open builds FeedbackConversationActivity from that intent and
 * waits for its first message. Each test calls the two in that order, then checks follow-up
 * messages, colours in recycled rows, or a send made after the thread failed to load while the
 * server was stopped.
 */
package bom.game.tools.normal;

import static bom.game.tools.normal.HomeTest.row;
import static bom.game.tools.normal.HomeTest.scrollToEndAndBack;
import static bom.game.tools.normal.HomeTest.startApp;
import static bom.game.tools.normal.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bom.game.tools.AppTestCase;
import bom.game.tools.R;
import bom.game.tools.activity.normal.FeedbackActivity;
import bom.game.tools.activity.normal.FeedbackConversationActivity;
import bom.game.tools.adapter.normal.FeedbackConversationAdapter;
import bom.game.tools.item.FeedbackConversationItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTestCase {

    /** Sends a feedback from the feedback screen and returns the intent its list row opens. */
    private Intent sendFeedback() {
        startApp();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText t = a.findViewById(R.id.ed_title), c = a.findViewById(R.id.ed_content);
        t.setText("闪退");
        a.findViewById(R.id.bt_send).performClick();
        assertEquals("未输入标题或内容", toast());
        c.setText("打开就退出");
        a.findViewById(R.id.bt_send).performClick();
        // Row 0 is read below without a null check, so the test waits here until it exists.
        await(() -> row(a, R.id.rv_feed_back, 0) != null);
        assertEquals("提交成功", toast());
        // Joining both fields gives "" only when both were cleared.
        assertEquals("", t.getText().toString() + c.getText());
        View r = row(a, R.id.rv_feed_back, 0);
        assertEquals("闪退", text(r, R.id.tv_title));
        assertEquals("待回复", text(r, R.id.tv_status));
        r.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Each call builds a new activity from the same intent, so a second call shows only what that
     * screen loads.
     */
    private FeedbackConversationActivity open(Intent i) {
        FeedbackConversationActivity a = Robolectric.buildActivity(FeedbackConversationActivity.class, i).setup().get();
        await(() -> row(a, R.id.rv_feedback_conversation, 0) != null);
        return a;
    }

    @Test
    public void feedbackIsSentListedAndItsThreadTakesMessages() {
        Intent i = sendFeedback();
        FeedbackConversationActivity a = open(i);
        assertEquals("闪退", text(a.getWindow().getDecorView(), R.id.tv_label));
        View m = row(a, R.id.rv_feedback_conversation, 0);
        assertEquals("打开就退出", text(m, R.id.tv_message));
        assertEquals(View.VISIBLE, m.findViewById(R.id.tv_time).getVisibility());
        // Masking with END keeps only END's bits: a plain Gravity.RIGHT (0x05) would give 0x05,
        // not END (0x00800005), and the check would fail.
        assertEquals(Gravity.END, ((LinearLayout) m.findViewById(R.id.lin_message)).getGravity() & Gravity.END);
        assertEquals(View.VISIBLE, m.findViewById(R.id.cv_me).getVisibility());
        assertEquals(View.INVISIBLE, m.findViewById(R.id.cv_to).getVisibility());

        a.findViewById(R.id.bt_send).performClick();
        assertEquals("发送内容不能为空", toast());
        EditText e = a.findViewById(R.id.ed_message);
        e.setText("补充说明");
        a.findViewById(R.id.bt_send).performClick();
        await(() -> "发送成功".equals(toast()));
        assertEquals("", e.getText().toString());
        assertEquals("补充说明", text(row(a, R.id.rv_feedback_conversation, 1), R.id.tv_message));

        // A fresh screen from the same intent must still show the follow-up at row 1, with its
        // time hidden, unlike row 0.
        View again = row(open(i), R.id.rv_feedback_conversation, 1);
        assertEquals("补充说明", text(again, R.id.tv_message));
        assertEquals(View.GONE, again.findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void replyInARecycledRowShowsReceivedColours() {
        FeedbackConversationActivity a = open(sendFeedback());
        RecyclerView rv = a.findViewById(R.id.rv_feedback_conversation);
        FeedbackConversationAdapter adapter = (FeedbackConversationAdapter) rv.getAdapter();
        // Index i holds "m" + i because index 0 is the sent feedback. True goes to every i
        // divisible by 3, so row 0 and m3, m6 … expect the same colours.
        for (int i = 1; i < 60; i++) {
            adapter.getList().add(new FeedbackConversationItem(i % 3 == 0, "m" + i, "", false));
        }
        // The list was changed directly, so the adapter must be told.
        adapter.notifyDataSetChanged();
        // If the rows did not overflow the screen, nothing would scroll, and scrollToEndAndBack
        // checks only after a scroll step, so it would check nothing.
        await(() -> rv.canScrollVertically(1));
        scrollToEndAndBack(rv, (v, i) -> {
            TextView m = v.findViewById(R.id.tv_message);
            // Checking at every step catches a reused row that keeps its previous item's colour.
            assertEquals(a.getColor(i % 3 == 0 ? R.color.colorPrimary : R.color.colorWhite), ((ColorDrawable) m.getBackground()).getColor());
            assertEquals(a.getColor(i % 3 == 0 ? R.color.colorNoDarkWhite : R.color.colorBlack), m.getCurrentTextColor());
        });
    }

    @Test
    public void messageSentAfterTheThreadFailedToLoadIsEchoed() throws Exception {
        Intent i = sendFeedback();
        // The server goes down after the feedback is stored, so the conversation screen's load
        // fails.
        server.stop();
        FeedbackConversationActivity a = Robolectric.buildActivity(FeedbackConversationActivity.class, i).setup().get();
        // 提交成功 may still be the last toast from sendFeedback, so any other toast marks the failed
        // load.
        await(() -> toast() != null && !toast().equals("提交成功"));
        server.start();
        ((EditText) a.findViewById(R.id.ed_message)).setText("补充说明");
        a.findViewById(R.id.bt_send).performClick();
        await(() -> "发送成功".equals(toast()));
        // The failed load left the list empty, so the sent message lands at row 0.
        assertEquals("补充说明", text(row(a, R.id.rv_feedback_conversation, 0), R.id.tv_message));
    }
}
