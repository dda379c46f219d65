/*
 * Offers two upload entry points: one opens the news upload screen and the other opens the video
 * upload screen. Each entry can be reached from both an icon and a text label, and each pair calls
 * one shared helper so that both views always open the same screen. The fragment reuses the common
 * toolbar layout and hides its drawer and search icons. It then installs that toolbar as the host
 * activity's action bar, with the title turned off.
 */
package app.alsaria.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.alsaria.NewsUploadActivity;
import app.alsaria.R;
import app.alsaria.VideoUploadActivity;

public class DashboardFragment extends Fragment {

    private View mView;
    private ImageView nImage,vImage,open_drawer,search;
    private TextView news,video;
    private Toolbar toolbar;

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        nImage = mView.findViewById(R.id.textN);
        vImage = mView.findViewById(R.id.vidN);
        news = mView.findViewById(R.id.news);
        video = mView.findViewById(R.id.video);

        open_drawer = mView.findViewById(R.id.open_drawer);
        search = mView.findViewById(R.id.search);
        // This screen sets no click handlers for the drawer and search icons in the toolbar
        // layout, so they are hidden instead of being shown as buttons that do nothing.
        open_drawer.setVisibility(View.GONE);
        search.setVisibility(View.GONE);

        // The casts below require an AppCompatActivity host. After setSupportActionBar,
        // getSupportActionBar returns this toolbar's bar, and its title is turned off. Each time
        // this view is created, it replaces whatever toolbar another screen had installed.
        toolbar = mView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The icon and the text label for news both call the same method, so a change to the
        // target screen is made in one place.
        nImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsUploadActivity();
            }
        });

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsUploadActivity();
            }
        });

        vImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoUploadActivity();
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoUploadActivity();
            }
        });

        return mView;
    }

    /**
     * Uses getContext(), so it only works while the fragment is attached, which holds for clicks
     * on its own views.
     */
    private void openNewsUploadActivity() {
        startActivity(new Intent(getContext(), NewsUploadActivity.class));
    }

    private void openVideoUploadActivity() {
        startActivity(new Intent(getContext(), VideoUploadActivity.class));
    }
}
