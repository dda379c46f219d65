/*
 * Lets the user write a name and a problem, then hands both to an email app through a mailto
 * intent. The name becomes the message subject and the problem text becomes its body.
 */
package app.alsaria;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BugReportActivity extends AppCompatActivity {

    private EditText username,Error;
    private Button report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report);

        username=findViewById(R.id.username);
        Error=findViewById(R.id.error);
        report=findViewById(R.id.report);

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must hold text; a blank field only shows a toast, and no intent is
                // started.
                if (username.getText().toString().equals("") || Error.getText().toString().equals(""))
                {
                    Toast.makeText(BugReportActivity.this, "Please fill all the Entries", Toast.LENGTH_SHORT).show();
                }
                else {
                    // ACTION_VIEW with a mailto URI lets the system pick an app that handles that
                    // scheme; the subject and text extras fill in the message.
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:"+"support@newsapp.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,username.getText().toString());
                    emailIntent.putExtra(Intent.EXTRA_TEXT,Error.getText().toString());
                    startActivity(emailIntent);
                }
            }
        });
    }
}
