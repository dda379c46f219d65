package app.alsaria;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.alsaria.Fragment.DashboardFragment;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The publisher's dashboard: the upload entries above the news this user has posted. A signed-out
 * user is sent to sign up, as the favourites tab does.
 */
public class DashboardAdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_dashboard_admin);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dashboard_container, new DashboardFragment())
                    .add(R.id.news_container, new NewsFragment())
                    .commit();
        }
    }
}
