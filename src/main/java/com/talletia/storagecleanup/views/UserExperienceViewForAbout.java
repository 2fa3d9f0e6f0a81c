/*
 * A row view holding a check box for the user-experience setting. Clicking anywhere on the row
 * toggles the box, and every change of check state is written to global settings and also switches
 * analytics collection on or off. isChecked and setChecked pass straight through to the check box
 * found after inflation.
 */
package com.talletia.storagecleanup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.talletia.mifavor.widget.CheckBoxZTE;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.firebase.EventDebugManager;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;

public class UserExperienceViewForAbout extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    private CheckBoxZTE checkBoxZTE;

    public UserExperienceViewForAbout(Context context) {
        this(context,null);
    }

    public UserExperienceViewForAbout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.user_experience_view_about,this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBoxZTE = findViewById(R.id.checkbox);
        if (checkBoxZTE != null) {
            // The listener is registered only when the layout contains the check box; without it,
            // row clicks do nothing.
            checkBoxZTE.setOnCheckedChangeListener(UserExperienceViewForAbout.this);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxZTE != null) {
                    // Toggling fires onCheckedChanged, so a single row click both flips the box
                    // and saves the choice.
                    checkBoxZTE.toggle();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored setting and analytics collection are updated together, so both follow the
        // box's state.
        GlobalSettings.getInstance().setAgreeUserExperience(isChecked);
        EventDebugManager.setAnalyticsCollectionEnabled(isChecked);
    }

    public boolean isChecked(){
        return checkBoxZTE.isChecked();
    }

    public void setChecked(boolean isChecked){
        checkBoxZTE.setChecked(isChecked);
    }
}
