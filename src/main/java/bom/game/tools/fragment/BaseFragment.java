/*
 * Keeps one inflated ViewBinding root for the fragment's lifetime and runs the subclass hook
 * InitLazy once per view lifecycle. InitLazy runs only after the fragment is resumed and visible.
 * Visibility comes from setUserVisibleHint or from the hidden state, and each of these callbacks
 * funnels into lazyLoad, which checks the flags. Subclasses also get toast, navigation and
 * loading-sheet helpers.
 */
package bom.game.tools.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import bom.game.tools.databinding.SheetLoadingBinding;
import bom.game.tools.util.ToastUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BaseFragment<T extends ViewBinding> extends Fragment {
    private boolean isLoaded = false;
    private boolean isVisible = false;
    private boolean isCallResume = false;
    private boolean isCallHint = false;
    private View view;
    private T binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is made only on the first call. Later calls return the same root, which may
        // still sit in the old container, so it is detached first; adding a view that already has
        // a parent throws.
        if (view == null) {
            binding = onCreateViewBinding(inflater,container);
            view = binding.getRoot();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    protected abstract T onCreateViewBinding(LayoutInflater inflater,ViewGroup container);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the flags are reset, not view or binding, so InitLazy runs again on the same views
        // once the view is recreated.
        isLoaded = false;
        isVisible = false;
        isCallResume = false;
        isCallHint = false;
    }

    public T binding() {
        return binding;
    }

    @Override
    public void onResume() {
        super.onResume();
        isCallResume = true;
        // Example: a pager calls setUserVisibleHint(false) before resume, so isCallHint is true
        // and isVisible stays false here. Loading then waits for a later true hint.
        if (!isCallHint) {
            isVisible = !isHidden();
        }
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !isHidden();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        this.isCallHint = true;
        lazyLoad();
    }

    private void lazyLoad() {
        if (!this.isLoaded && this.isVisible && this.isCallResume) {
            InitLazy();
            this.isLoaded = true;
        }
    }

    public abstract void InitLazy();

    public void runOnUiThread(Runnable runnable) {
        // When the fragment is detached the runnable is dropped rather than reaching
        // requireActivity, which would throw.
        if (isAdded()){
            requireActivity().runOnUiThread(runnable);
        }
    }

    protected void toApp(String packageName) {
        Intent intent = requireContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) startActivity(intent);
        else showWarn("启动失败");
    }

    protected void toActivity(Class<?> acClass) {
        Intent intent = new Intent(requireContext(), acClass);
        startActivity(intent);
    }

    protected void showWarn(String tip) {
        ToastUtils.showWarn(requireContext(), tip);
    }

    protected void showError(String error) {
        ToastUtils.showError(requireContext(), error);
    }

    protected void showInfo(String tip) {
        ToastUtils.showInfo(requireContext(), tip);
    }

    /**
     * The sheet is shown at once and cannot be cancelled by the user, so the caller must keep the
     * returned dialog and dismiss it.
     */
    protected BottomSheetDialog loadDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(SheetLoadingBinding.inflate(getLayoutInflater()).getRoot());
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
