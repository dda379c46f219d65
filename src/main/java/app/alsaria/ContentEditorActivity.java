package app.alsaria;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Editor for the body of a news item. Done opens the news form with the text in the "HTML" extra.
 */
public class ContentEditorActivity extends AppCompatActivity {

    private EditText editor;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_editor);
        editor = findViewById(R.id.editor);
        done = findViewById(R.id.done);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentEditorActivity.this, NewsUploadActivity.class);
                intent.putExtra("HTML", editor.getText().toString());
                startActivity(intent);
                finish();
            }
        });
    }
}
