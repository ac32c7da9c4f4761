/*
 * Sets up a chat screen where the user types a message and picks one recipient option from three
 * checkboxes: both, concierge or ho. The checkbox listeners and the four avatar images all go
 * through checkBoth, checkConcierge and checkHo, which keep at most one box checked. The recipient
 * panel opens while the message field has focus or is tapped. It closes when focus leaves or the
 * close button is pressed. The send button requires non-empty trimmed text and shows a toast when
 * no recipient box is checked.
 */
package com.allator.pro.messaging;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.vo.RequestMessageVo;
import com.allator.pro.messaging.adapters.RequestMessageAdapter;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    EditText messageEdit;
    CheckBox bothCheckBox,conciergeCheckBox,hoCheckBox;
    ImageButton chatSendButton,backButton,closeButton;
    ProgressBar progressBar;
    ImageView singleConciergeImage,bothConciergeImage,bothHoImage,singleHoImage;
    TextView conciergeName,hoName;
    RequestMessageAdapter mAdapter;
    LinearLayout loading_layout,chooseTargetLayout;
    List<RequestMessageVo> messages = new ArrayList<>();
    /**  Initialize necessary component**/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        // The back button delegates to onBackPressed so it acts like the system back key.
        backButton = (ImageButton) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.onBackPressed();
            }
        });
        chooseTargetLayout= (LinearLayout) findViewById(R.id.chooseTargetLayout);
        messageEdit = findViewById(R.id.messageEdit);
        loading_layout = findViewById(R.id.loading_layout);
        // Both loading indicators start hidden.
        loading_layout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.messagesContainer);
        chatSendButton = findViewById(R.id.chatSendButton);
        closeButton = findViewById(R.id.closeButton);
        messageEdit = findViewById(R.id.messageEdit);
        bothCheckBox=findViewById(R.id.checkboth);
        conciergeCheckBox=findViewById(R.id.checkconcierge);
        hoCheckBox=findViewById(R.id.checkHo);
        conciergeName = findViewById(R.id.conciergeName);
        hoName = findViewById(R.id.hoName);
        singleConciergeImage = findViewById(R.id.myImageView1);
        bothConciergeImage = findViewById(R.id.myImageView);
        singleHoImage = findViewById(R.id.myImageView2);
        bothHoImage = findViewById(R.id.myImageView3);


        // Only the checked event acts. The unchecked events fired by the check methods are
        // ignored, so the listeners cannot call each other in a loop. setChecked(true) on a box
        // that is already checked fires no event, which keeps checkBoth from re-entering itself.
        // Unchecking a box by hand leaves no box checked, and the send button reports that state.
        bothCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ) {
                    checkBoth();
                }
            }
        });
        conciergeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ) {
                    checkConcierge();
                }
            }
        });
        hoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ) {
                   checkHo();
                }
            }
        });
        // Tapping an avatar selects the same option as its checkbox. Both images on the both row
        // select both.
        singleConciergeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConcierge();
            }
        });
        bothConciergeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               checkBoth();
            }
        });
        bothHoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               checkBoth();
            }
        });
        singleHoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHo();
            }
        });
        // stackFromEnd fills the list from the bottom, so the newest items sit next to the input
        // field, as in a chat.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.scrollToPosition(messages.size() - 1);
        // Declares that adapter changes never resize the RecyclerView, which lets it skip a full
        // layout pass on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Shows the recipient panel when the field gains focus and hides it when focus leaves.
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    if(!chooseTargetLayout.isShown()){
                        chooseTargetLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(chooseTargetLayout.isShown()){
                        chooseTargetLayout.setVisibility(View.GONE);
                    }

                }
            }
        });

         // Covers taps while the field already has focus, such as after closeButton hid the panel,
         // because no focus change fires in that case.
         messageEdit.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 if(!chooseTargetLayout.isShown()){
                     chooseTargetLayout.setVisibility(View.VISIBLE);
                 }
             }
        });


        // The connectivity warning runs only when the activity was started with a requestId extra.
        // Without that extra, no check is made.
        if(getIntent().getExtras()!=null){
            if(getIntent().getExtras().getString("requestId")!=null){
                if(!Utility.checkInternetConenction(ChatRoomActivity.this)){
                    Snackbar.make(recyclerView,Utility.NO_INTERNET,Snackbar.LENGTH_LONG ).show();
                }
            }
        }

        // Hides the panel and the soft keyboard but leaves the field focused, so the next tap
        // reopens the panel through the click handler.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTargetLayout.setVisibility(View.GONE);
                Utility.hideKeyboard(view);
            }
        });
        chatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text made only of whitespace counts as empty, and the tap is ignored without any
                // message.
                if(messageEdit.getText().toString().trim().length()!=0){

                    if(!bothCheckBox.isChecked() && !conciergeCheckBox.isChecked() && !hoCheckBox.isChecked()){
                        Toast.makeText(ChatRoomActivity.this, R.string.please_select_whom_you_want_to_message, Toast.LENGTH_SHORT).show();
                    }


                }


            }
        });

    }


    /**
     * Checks one box and clears the other two, so after any of these three methods exactly one box
     * is checked. Each uncheck fires its listener with false, which does nothing.
     */
    private  void  checkBoth(){
        bothCheckBox.setChecked(true);
        conciergeCheckBox.setChecked(false);
        hoCheckBox.setChecked(false);
    }

    private  void  checkConcierge(){
        bothCheckBox.setChecked(false);
        conciergeCheckBox.setChecked(true);
        hoCheckBox.setChecked(false);
    }

    private  void  checkHo(){
        bothCheckBox.setChecked(false);
        conciergeCheckBox.setChecked(false);
        hoCheckBox.setChecked(true);
    }

}
