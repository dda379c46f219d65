/*
 * Shows the profile layout after getting the Firebase Auth instance and reading the current user.
 * None of the views in the layout are looked up or wired here.
 */
package app.alsaria.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alsaria.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

public class accountFragment extends Fragment {

    FirebaseAuth mauth;
    private Button loginBtn, signupBtn, logoutBtn;
    TextView name, username, userEmail;
    private DatabaseReference reference;
    private View mview;

    public accountFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mauth = FirebaseAuth.getInstance();

        mauth.getCurrentUser();

         // Inflates the activity_profile layout, so this tab shows the same views as that layout
         // defines.
         mview = inflater.inflate(R.layout.activity_profile, container, false);

        return mview;
    }


}
