package app.alsaria;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutUsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Element aboutCompany = new Element();
        aboutCompany.setTitle("Advertise with us");

        View aboutCompanyPage= new AboutPage(this, false)
                .isRTL(false)
                .setDescription("News Provider That are Straight Forward In Actual News")
                .setImage(R.drawable.logo2)
                .addItem(new Element().setTitle(String.valueOf(BuildConfig.VERSION_CODE)))
                .addItem(aboutCompany)
                .addItem(getCopyRightsElement())
                .create();

        setContentView(aboutCompanyPage);
    }

    Element getCopyRightsElement() {
        Element copyRightsElement = new Element();
        // The copy_right string must contain one format slot for an integer; in 2024 it receives
        // 2024 as the year.
        final String copyrights = String.format(getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR));
        copyRightsElement.setTitle(copyrights);
        copyRightsElement.setIconDrawable((R.drawable.ic_info));
        copyRightsElement.setAutoApplyIconTint(true);
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        copyRightsElement.setIconNightTint(android.R.color.white);
        copyRightsElement.setGravity(Gravity.CENTER);
        copyRightsElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AboutUsActivity.this, copyrights, Toast.LENGTH_SHORT).show();
            }
        });
        return copyRightsElement;
    }

}
