/*
 * Shows every compass image in a five-column grid for choosing, with a back button that closes the
 * screen. Which images start selected comes from the "compass_list" string in the
 * GameTools_Compass preferences. That string is a comma-wrapped list of indices such as ",2,7,",
 * and it defaults to "," so that none is selected. Each item also gets its index and a flag that
 * is true only for indices above 21.
 */
package bom.game.tools.activity.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import bom.game.tools.adapter.normal.SelectCompassAdapter;
import bom.game.tools.databinding.ActivitySelectCompassBinding;
import bom.game.tools.item.SelectCompassItem;
import bom.game.tools.service.CompassImage;

import java.util.ArrayList;
import java.util.List;

public class SelectCompassActivity extends AppCompatActivity {

    private ActivitySelectCompassBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = ActivitySelectCompassBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);

        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBinding.rvSelectCompass.setLayoutManager(new GridLayoutManager(this,5));
        SharedPreferences sharedPreferences = getSharedPreferences("GameTools_Compass" , Context.MODE_PRIVATE);
        String compass_list = sharedPreferences.getString("compass_list" ,  ",");
        List<SelectCompassItem> list = new ArrayList<>();
        int[] compass_image = CompassImage.getCompassImage();

        for (int i = 0; i < compass_image.length; i++) {
            // Wrapping i in commas keeps index 1 from matching inside ",11,".
            boolean selected = compass_list.contains("," + i + ",");
            if (i<=21){
                list.add(new SelectCompassItem(compass_image[i],selected , false, i));
            }else{
                list.add(new SelectCompassItem(compass_image[i],selected , true, i));
            }
        }
        mBinding.rvSelectCompass.setAdapter(new SelectCompassAdapter(this,list));
    }
}
