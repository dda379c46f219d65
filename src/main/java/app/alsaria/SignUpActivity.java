/*
 * Runs two asynchronous steps in order: Firebase Auth creates the account, then the name and
 * e-mail are written under its uid, and only when that write succeeds does CategoryActivity open
 * and this screen close. Empty fields stop with a toast before any network call. A failed account
 * creation shows the error message; a failed profile write shows nothing and leaves the form in
 * place.
 */
package app.alsaria;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Makes an account from name, e-mail and password, stores the name and e-mail under Users/<uid>,
 * then lets the user choose categories.
 */
public class SignUpActivity extends AppCompatActivity {

    private EditText name, email, password;
    private Button signUp;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        signUp = findViewById(R.id.sign_up);
        mAuth = FirebaseAuth.getInstance();

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the completion callbacks can still read them after onClick has
                // returned.
                final String userName = name.getText().toString();
                final String userEmail = email.getText().toString();
                String userPassword = password.getText().toString();
                // Only fully empty fields are refused; a field holding spaces passes.
                if (userName.isEmpty() || userEmail.isEmpty() || userPassword.isEmpty()) {
                    Toast.makeText(SignUpActivity.this, "Please fill all the entries", Toast.LENGTH_SHORT).show();
                    return;
                }
                mAuth.createUserWithEmailAndPassword(userEmail, userPassword).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            // Shows the text Firebase gives, for example that the address is
                            // already in use.
                            Toast.makeText(SignUpActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only name and e-mail go into the record; the password stays with
                        // Firebase Auth.
                        HashMap<String, Object> userMap = new HashMap<>();
                        userMap.put("name", userName);
                        userMap.put("email", userEmail);
                        // A successful creation signs the new account in, so getCurrentUser here
                        // is that account.
                        FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid())
                                .setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            startActivity(new Intent(SignUpActivity.this, CategoryActivity.class));
                                            // finish removes the form from the back stack, so Back
                                            // from the category screen does not return here.
                                            finish();
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }
}
