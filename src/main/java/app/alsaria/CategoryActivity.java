/*
 * Asks a signed-in user to tick news categories and saves the first three picks under that user's
 * node in the "Users" part of Firebase Realtime Database. Each checkbox listener appends its name
 * to the Category list, disables its box and raises count, so the list keeps the order of the
 * ticks. The next button needs count of at least three. It writes Category1 to Category3, shows a
 * progress dialog during the write and opens MainActivity only when the write succeeds.
 */
package app.alsaria;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends AppCompatActivity {

    CheckBox Sports,Health,Politics,Technical,Entertainment,State,National,International;
    Button nextBtn;

    /**
     * Picked names in the order they were ticked; the save reads indexes 0 to 2.
     */
    ArrayList<String> Category=new ArrayList<>();
    /**
     * Number of ticks so far; nothing in this class lowers it.
     */
    int count = 0;
    private FirebaseAuth mAuth;
    private DatabaseReference reference;
    private ProgressDialog mRegProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Sports=findViewById(R.id.sports_checkBox);
        Health=findViewById(R.id.health_checkBox);
        Politics=findViewById(R.id.politics_checkBox);
        Technical=findViewById(R.id.technical_checkBox);
        Entertainment=findViewById(R.id.entertainment_checkBox);
        State=findViewById(R.id.state_checkBox);
        National=findViewById(R.id.National_checkBox);
        International=findViewById(R.id.International_checkBox);
        nextBtn=findViewById(R.id.category_btn);
        mAuth = FirebaseAuth.getInstance();
        reference= FirebaseDatabase.getInstance().getReference().child("Users");
        mRegProgress = new ProgressDialog(this);


       checkBoxListener();

       nextBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // With fewer than three ticks the list has no index 2 to read, so the save is
               // refused with a toast.
               if (count<3){
                   Toast.makeText(CategoryActivity.this,"Please select atleast three categories",Toast.LENGTH_SHORT).show();
               }
               else {
                   // The current user is read without a null check, so this screen expects to be
                   // reached only after sign-in.
                   String uid = mAuth.getCurrentUser().getUid();
                   // For ticks Health, Sports, State the map is Category1=Health,
                   // Category2=Sports, Category3=State.
                   HashMap categoryMap =new HashMap();
                     categoryMap.put("Category1", Category.get(0));
                     categoryMap.put("Category2",Category.get(1));
                     categoryMap.put("Category3",Category.get(2));
                   mRegProgress.setTitle("Registering user");
                   mRegProgress.setMessage("Please Wait...");
                   mRegProgress.setCanceledOnTouchOutside(false);
                   mRegProgress.show();

                   // updateChildren writes only these three keys under Users/uid and leaves the
                   // user's other children as they are.
                   reference.child(uid).updateChildren(categoryMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                       @Override
                       public void onComplete(@NonNull Task<Void> task) {
                           // MainActivity is opened only when the write succeeds; a failed
                           // write is told, and the user can try again.
                           if (task.isSuccessful()){
                               mRegProgress.dismiss();
                               Intent IntentNews=new Intent(CategoryActivity.this,MainActivity.class);
                               startActivity(IntentNews);
                               finish();

                           } else {
                               mRegProgress.dismiss();
                               Toast.makeText(CategoryActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                           }
                       }
                   });
               }

           }
       });
    }


    /**
     * Installs the same handler on all eight boxes, differing only in the name appended and the
     * box it acts on.
     */
    private void checkBoxListener() {
        Sports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabling the box right after a tick means it can't be unticked by the user, so
                // its name is added once.
                if (isChecked){
                    Category.add("Sports");
                    Sports.setEnabled(false);
                    count++;
                }
                // A fourth tick makes count 4: it shows a toast and unticks the box, which calls
                // this listener again with isChecked false, adding nothing. The box stays
                // disabled, and its name stays in the list at index 3, which the save never reads.
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        Sports.setChecked(false);
                    }
                }

            }
        });
        Health.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Category.add("Health");
                    Health.setEnabled(false);
                    count++;
                }
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        Health.setChecked(false);
                    }
                }

            }
        });

        Politics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Category.add("Politics");
                    Politics.setEnabled(false);
                    count++;
                }
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        Politics.setChecked(false);
                    }
                }

            }
        });

        Technical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Category.add("Technical");
                    Technical.setEnabled(false);
                    count++;
                }
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        Technical.setChecked(false);
                    }
                }

            }
        });

        Entertainment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Category.add("Entertainment");
                    Entertainment.setEnabled(false);
                    count++;
                }
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        Entertainment.setChecked(false);
                    }
                }

            }
        });

        State.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Category.add("State");
                    State.setEnabled(false);
                    count++;
                }
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        State.setChecked(false);
                    }
                }

            }
        });

        National.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Category.add("National");
                    National.setEnabled(false);
                    count++;
                }
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        National.setChecked(false);
                    }
                }

            }
        });

        International.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Category.add("International");
                    International.setEnabled(false);
                    count++;
                }
                if (count>3){
                    if (isChecked){
                        Toast.makeText(CategoryActivity.this, "Limit Reached", Toast.LENGTH_SHORT).show();
                        International.setChecked(false);
                    }
                }

            }
        });


    }
}
