/*
 * Checks both fields, builds a record whose thumbnail address is derived from the video id, and
 * writes it as a new child of Videos. The screen closes only once the write succeeds; a failed
 * write leaves the form as it was, with no message.
 */
package app.alsaria;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Adds a YouTube video, by title and video id, under "Videos" with its thumbnail.
 */
public class VideoUploadActivity extends AppCompatActivity {

    private EditText videoTitle, videoId;
    private Button upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        videoTitle = findViewById(R.id.video_title);
        videoId = findViewById(R.id.video_id);
        upload = findViewById(R.id.upload_video);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = videoTitle.getText().toString();
                String id = videoId.getText().toString();
                // Both fields must be non-empty; the id gets no further check.
                if (title.isEmpty() || id.isEmpty()) {
                    Toast.makeText(VideoUploadActivity.this, "Please fill all the entries", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, Object> videoMap = new HashMap<>();
                videoMap.put("title", title);
                videoMap.put("videoId", id);
                // The thumbnail is derived rather than typed: id abc gives a path ending in
                // vi/abc/0.jpg.
                videoMap.put("thumbnail", "https://img.youtube.com/vi/" + id + "/0.jpg");
                DatabaseReference videoReference = FirebaseDatabase.getInstance().getReference().child("Videos");
                // push() creates a new unique key ordered by time, so two uploads never write to
                // the same child.
                videoReference.child(videoReference.push().getKey()).setValue(videoMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The toast and finish wait for the write, so the screen stays open until
                        // the record is stored.
                        if (task.isSuccessful()) {
                            Toast.makeText(VideoUploadActivity.this, "Video Uploaded", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });
    }
}
