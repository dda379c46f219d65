/*
 * Lets a signed-in user write a news post and publish it to the "News" node, with an image kept in
 * Firebase Storage. The image is picked from the gallery and passed to the crop screen; the
 * cropped file's Uri is stored in resulturi. The Publish button checks the required fields, then
 * publishNews compresses and uploads the image, fetches its download URL and writes one record
 * under a fresh push key. Category, Category2 and isChecked are set by listeners while the user
 * edits the form, and read only when the record is written. When the checkbox is ticked, a topic
 * notification is posted over HTTP on a background thread once the write succeeds. City and state
 * suggestions come from the bundled cities.json, which callAll parses at startup.
 */
package app.alsaria;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsUploadActivity extends AppCompatActivity {
    private EditText newsTitle, newsContent, newsAuthor;
    /**
     * These start empty and stay empty unless a spinner item past position 0 is picked, so a post
     * can be saved with empty categories.
     */
    private String Category = "", City = "", State = "", Category2 = "";
    private Button publish;
    private Spinner categorySpinner, categorySpinner2;
    private ImageView selectImage;
    private ProgressDialog mRegProgress;
    private Uri image_uri;
    private DatabaseReference newsReference;
    private StorageReference mImageStorge;
    private Uri resulturi;
    /**
     * Request code that routes the gallery result in onActivityResult.
     */
    private static final int GALLERY_PICK = 1;
    private int pos = 0;

    private AutoCompleteTextView actCity, actState;
    private ArrayList<String> listState = new ArrayList<>();
    private ArrayList<String> listCity = new ArrayList<>();
    private CheckBox send_notification;
    /**
     * Mirrors the notification checkbox; read when the database write succeeds.
     */
    private boolean isChecked = false;


    /**
     * Sent as the Authorization header of the notification request.
     */
    private static final String AUTH_KEY = "key=YOUR_FCM_SERVER_KEY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_upload);


        categorySpinner = findViewById(R.id.categorySpinner);
        categorySpinner2 = findViewById(R.id.categorySpinner2);
        selectImage = findViewById(R.id.newsImage);
        categorySpinner.setSelection(pos);
        categorySpinner2.setSelection(pos);
        newsTitle = findViewById(R.id.title);
        newsAuthor = findViewById(R.id.author);
        actCity = findViewById(R.id.actCity);
        actState = findViewById(R.id.actState);
        newsContent = findViewById(R.id.content);
        send_notification = findViewById(R.id.send_notification);

        send_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    isChecked = true;
                    Toast.makeText(NewsUploadActivity.this, "Checked", Toast.LENGTH_SHORT).show();
                } else {
                    isChecked = false;
                }
            }
        });


        // Content is prefilled from the "HTML" extra. A missing extra gives null, which TextView
        // shows as empty text.
        String htmlExtre = getIntent().getStringExtra("HTML");
        newsContent.setText(htmlExtre);
        publish = findViewById(R.id.publish);
        mRegProgress = new ProgressDialog(this);
        mImageStorge = FirebaseStorage.getInstance().getReference();

        // Must run after actCity and actState are found, because it attaches adapters and click
        // listeners to them.
        callAll();


        newsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor without waiting for a result, so nothing returned from it
                // reaches this form.
                Intent intent = new Intent(NewsUploadActivity.this, ContentEditorActivity.class);
                startActivity(intent);
            }
        });


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.category, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Position 0 acts as the prompt. Picking it again only shows a toast and keeps
                // whatever Category was chosen before.
                if (position > 0) {
                    Category = parent.getItemAtPosition(position).toString();
                    Toast.makeText(NewsUploadActivity.this, "" + Category, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewsUploadActivity.this, "Please select category", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.category2, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner2.setAdapter(adapter1);
        categorySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position > 0) {
                    Category2 = adapterView.getItemAtPosition(position).toString();
                    Toast.makeText(NewsUploadActivity.this, "" + Category2, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clears the second category when the spinner reports no selection.
                Category2 = "";
            }
        });


        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(galleryIntent, "SELECT IMAGE"), GALLERY_PICK);

            }
        });

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = newsTitle.getText().toString();
                String content = newsContent.getText().toString();
                String author = newsAuthor.getText().toString();

                // An image is required: resulturi is set only by a successful crop.
                if (title.isEmpty() || content.isEmpty() || author.isEmpty() || resulturi == null) {
                    Toast.makeText(NewsUploadActivity.this, "Please fill all the entries", Toast.LENGTH_SHORT).show();
                } else {
                    publishNews();
                }
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery result does not set the image directly. It starts the crop screen, whose own
        // result comes back below.
        if (requestCode == GALLERY_PICK && resultCode == RESULT_OK) {
            image_uri = data.getData();
            CropImage.activity(image_uri).start(this);
        }

        // Only a successful crop sets resulturi, so a cancelled crop keeps any image chosen
        // earlier.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                resulturi = result.getUri();
                selectImage.setImageURI(resulturi);
            }
        }
    }

    /**
     * The order matters: obj_list fills listCity and listState before addCity and addState build
     * their adapters from them.
     */
    public void callAll() {

        obj_list();
        addCity();
        addState();

    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Returns
     * null if the asset cannot be read.
     */
    public String getJson() {
        String json = null;
        try {
            InputStream inputStream = getAssets().open("cities.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Expects a top-level object with an "array" of objects, each holding "name" and "state". The
     * two lists stay aligned by index, one entry per city, so a state repeats once for each of its
     * cities. A JSONException stops the loop but keeps the entries already added.
     */
    void obj_list() {
        try {
            JSONObject jsonObject = new JSONObject(getJson());
            JSONArray jsonArray = jsonObject.getJSONArray("array");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String city = object.getString("name");
                String state = object.getString("state");
                listCity.add(city);
                listState.add(state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //Auto complete text views
    void addCity() {
        actCity = findViewById(R.id.actCity);
        adapterSetting(listCity);
    }

    /**
     * The HashSet drops repeated states, so three cities in one state give a single suggestion.
     * The suggestions follow the set's iteration order, not the file's order.
     */
    void addState() {
        HashSet<String> hs = new HashSet<>(listState);
        actState = findViewById(R.id.actState);
        adapterSetting1(new ArrayList<>(hs));
    }

    void adapterSetting(ArrayList arrayList) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, arrayList);
        actCity.setAdapter(arrayAdapter);
        hideKeyBoard();
    }

    void adapterSetting1(ArrayList arrayList) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, arrayList);
        actState.setAdapter(arrayAdapter);
        hideKeyBoard();
    }

    /**
     * Sets a listener on each field that toggles the soft keyboard when a suggestion is picked. It
     * runs once for each adapter, and the second call replaces the listeners set by the first.
     */
    public void hideKeyBoard() {
        actCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        actState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            }
        });
    }


    private void publishNews() {
        final String title = newsTitle.getText().toString();
        final String content = newsContent.getText().toString();
        final String author = newsAuthor.getText().toString();

        // The cropped Uri's path is read as a local file path for the compressor.
        File newImageUri = new File(resulturi.getPath());
        Bitmap compressedImageBitmap;
        try {
            compressedImageBitmap = new Compressor(this).compressToBitmap(newImageUri);
        } catch (IOException e) {
            e.printStackTrace();
            // If compression fails, nothing is uploaded and no message is shown, because the
            // progress dialog has not opened yet.
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The compressed bitmap is re-encoded as JPEG at full quality to get the bytes to upload.
        compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        final byte[] newImageByte = byteArrayOutputStream.toByteArray();
        // A signed-in user is required here as well. The uid is stored as newsPublisherId, the
        // field NewsFragment filters on.
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // City and state are taken as typed and need not match a suggestion.
        City = actCity.getText().toString();
        State = actState.getText().toString();


        mRegProgress.setTitle("Posting News");
        mRegProgress.setMessage("Please wait");
        // The dialog can be dismissed, but that does not stop the upload chain already started.
        mRegProgress.setCancelable(true);
        mRegProgress.setCanceledOnTouchOutside(true);
        mRegProgress.show();
        // A failed upload, download URL or write ends the wait and says why.
        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mRegProgress.dismiss();
                Toast.makeText(NewsUploadActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // The object name comes from the cropped file's last path segment plus ".jpg", so a second
        // upload with the same segment goes to the same path.
        final StorageReference filepath = mImageStorge.child("News Images").child(resulturi.getLastPathSegment() + ".jpg");
        filepath.putBytes(newImageByte).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL can only be requested after the upload has succeeded, which is
                // why the calls are nested.
                filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        final String downloadUrl = uri.toString();


                        // The post's date is taken when the download URL arrives, and the same
                        // value is passed on to the notification.
                        long date = System.currentTimeMillis();

                        Map newsMap = new HashMap();
                        newsMap.put("newsImage", downloadUrl);
                        newsMap.put("newsTitle", title);
                        newsMap.put("newsContent", content);
                        newsMap.put("newsAuthor", author);
                        newsMap.put("newsPublisherId", userId);
                        newsMap.put("Category", Category);
                        newsMap.put("Category2", Category2);
                        newsMap.put("newsDate", date);
                        newsMap.put("Locality", City);
                        newsMap.put("State", State);


                        newsReference = FirebaseDatabase.getInstance().getReference().child("News");
                        // push() generates a new unique key. It names the record and is also sent
                        // as the notification's news id.
                        final String key = newsReference.push().getKey();
                        newsReference.child(key).setValue(newsMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // A failed write reaches the shared failure listener. Here only
                                // success is handled: close the dialog, optionally notify, then
                                // leave.
                                if (task.isSuccessful()) {

                                    mRegProgress.dismiss();
                                    if (isChecked == true) {
                                        // The notification is sent on a separate thread because
                                        // Android rejects network calls on the main thread.
                                        sendWithOtherThread("topic", title, downloadUrl, key, content, date, author);
                                    }

                                    Toast.makeText(NewsUploadActivity.this, "News Posted", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(NewsUploadActivity.this, DashboardAdminActivity.class);
                                    // Clearing the task means Back from the dashboard does not
                                    // return to this form.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);


                                }
                            }
                        }).addOnFailureListener(failed);

                    }
                }).addOnFailureListener(failed);
            }
        }).addOnFailureListener(failed);


    }


    /**
     * Starts a new thread for each notification. That thread may keep running after this activity
     * has finished.
     */
    private void sendWithOtherThread(final String type, final String title, final String image, final String newsId, final String content, final long date, final String author) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                pushNotification(type, title, image, newsId, content, date, author);
            }
        }).start();
    }

    /**
     * Builds a message to the "News" topic with a notification block and a data block, POSTs it as
     * JSON and shows the response body in a toast. The type argument is not used in the payload.
     * JSON and I/O errors are only printed, so the user sees nothing in that case.
     */
    private void pushNotification(String type, final String title, final String image, final String newsId, final String content, long date, String author) {

        JSONObject json = null;
        JSONObject notification = new JSONObject();
        JSONObject data = new JSONObject();
        // The date is turned into relative text at send time, for example a post sent at once
        // after writing is described as just now.
        String dateString = TimeAgo.using(date);


        try {
            notification.put("title", title);
            notification.put("body", "Read more");
            notification.put("sound", "default");
            notification.put("badge", "1");
            notification.put("click_action", "OPEN_ACTIVITY_1");
            notification.put("icon", "ic_launcher");
            notification.put("image", image);

            data.put("id", newsId);
            data.put("nDate", dateString);
            data.put("nImage", image);


            json = new JSONObject();

            json.put("to", "/topics/" + "News");
            json.put("priority", "high");
            json.put("notification", notification);
            json.put("data", data);


            // The endpoint can be overridden with the "fcm.url" system property, with the fixed
            // URL as the default.
            URL url = new URL(System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", AUTH_KEY);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);

            final String resp;
            try {
                try (OutputStream out = conn.getOutputStream()) {
                    // The body is encoded with the platform default charset.
                    out.write(json.toString().getBytes());
                }

                // HttpURLConnection throws from getInputStream on an error status, so an error
                // response ends in the catch block and shows no toast.
                try (InputStream in = conn.getInputStream()) {
                    resp = convertStreamToString(in);
                }
            } finally {
                // Runs even when the write or read throws, so the connection is always released.
                conn.disconnect();
            }

            // The toast is posted to the main looper because this code runs on the background
            // thread.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(NewsUploadActivity.this, "" + resp, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The "\\A" delimiter makes the whole stream one token, and an empty stream yields "". Each
     * comma is followed by a line break, so {"a":1,"b":2} becomes {"a":1, then a new line, then
     * "b":2}.
     */
    private String convertStreamToString(InputStream is) {
        final Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next().replace(",", ",\n") : "";
    }
}
