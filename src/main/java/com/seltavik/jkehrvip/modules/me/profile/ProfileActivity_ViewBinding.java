/*
 * Connects a ProfileActivity to its layout. The constructor looks up each required view by id and
 * stores the profile fields directly into the activity. It routes clicks on the header row, eight
 * detail rows and the submit control to the activity's single onClick(View). unbind() undoes this:
 * it nulls the activity's fields and detaches every click listener, then hands off to the base
 * binding. Binding happens once per instance after the layout exists, and unbind may run only
 * once, because a second call throws.
 */
package com.seltavik.jkehrvip.modules.me.profile;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Activity being bound; set in the constructor and cleared by unbind, whose null check relies
     * on it to detect a repeated unbind.
     */
    private ProfileActivity target;
    
    /**
     * Views that received click listeners are kept in these fields so unbind can detach them; only
     * the header row is also stored on the activity itself.
     */
    private View viewProfileHeader;
    
    private View viewUserBirthday;
    
    private View viewUserGender;
    
    private View viewUserHeight;
    
    private View viewUserBloodType;
    
    private View viewUserWeight;
    
    private View viewMarriageState;
    
    private View viewStandardCulture;
    
    private View viewUserProfession;
    
    private View viewProfileSubmit;
    
    @UiThread
    public ProfileActivity_ViewBinding(ProfileActivity target) {
        // Searches from the window's decor view, so the activity's content must already be set or
        // the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }
    
    @UiThread
    public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
        // The base binding runs first so its own fields are in place before the profile ones are
        // added.
        super(target, source);
        
        this.target = target;
        
        View view;
        // A view missing from the layout makes this lookup throw, and the quoted description names
        // the field and method that needed it.
        view = Utils.findRequiredView(source, R.id.ll_profile_header, "field 'mLlProfileHeader' and method 'onClick'");
        // castView checks that the view really is a LinearLayout and fails with the same id and
        // field name if not.
        target.mLlProfileHeader = Utils.castView(view, R.id.ll_profile_header, "field 'mLlProfileHeader'", LinearLayout.class);
        viewProfileHeader = view;
        // Each row gets its own debouncing listener, which drops taps arriving in quick
        // succession; all of them forward the tapped view, so onClick tells the rows apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Display-only fields are bound by type with no click handling, so unbind only nulls them
        // and keeps no separate reference.
        target.mCivUserHeader = Utils.findRequiredViewAsType(source, R.id.civ_user_header, "field 'mCivUserHeader'", CircleImageView.class);
        target.mEvUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'mEvUserName'", EditText.class);
        target.mTvUserBirthday = Utils.findRequiredViewAsType(source, R.id.tv_user_birthday, "field 'mTvUserBirthday'", TextView.class);
        target.mTvUserGender = Utils.findRequiredViewAsType(source, R.id.tv_user_gender, "field 'mTvUserGender'", TextView.class);
        target.mTvUserHeight = Utils.findRequiredViewAsType(source, R.id.tv_user_height, "field 'mTvUserHeight'", TextView.class);
        target.mTvUserBloodType = Utils.findRequiredViewAsType(source, R.id.tv_user_blood_type, "field 'mTvUserBloodType'", TextView.class);
        target.mTvUserWeight = Utils.findRequiredViewAsType(source, R.id.tv_user_weight, "field 'mTvUserWeight'", TextView.class);
        target.mTvMarriageState = Utils.findRequiredViewAsType(source, R.id.tv_marriage_state, "field 'mTvMarriageState'", TextView.class);
        target.mTvStandardCulture = Utils.findRequiredViewAsType(source, R.id.tv_standard_culture, "field 'mTvStandardCulture'", TextView.class);
        target.mTvUserProfession = Utils.findRequiredViewAsType(source, R.id.tv_user_profession, "field 'mTvUserProfession'", TextView.class);
        // From here each row is found only for its click; the activity holds no field for it, and
        // the local view variable is reused for every lookup.
        view = Utils.findRequiredView(source, R.id.ll_user_birthday, "method 'onClick'");
        viewUserBirthday = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_user_gender, "method 'onClick'");
        viewUserGender = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_user_height, "method 'onClick'");
        viewUserHeight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_user_blood_type, "method 'onClick'");
        viewUserBloodType = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_user_weight, "method 'onClick'");
        viewUserWeight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_marriage_state, "method 'onClick'");
        viewMarriageState = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_standard_culture, "method 'onClick'");
        viewStandardCulture = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_user_profession, "method 'onClick'");
        viewUserProfession = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The submit control shares the same onClick as the rows, so the activity must distinguish
        // it by its id.
        view = Utils.findRequiredView(source, R.id.fb_profile_submit, "method 'onClick'");
        viewProfileSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }
    
    @Override
    public void unbind() {
        // Copying to a local and clearing the field before anything else makes a second unbind
        // throw instead of running twice.
        ProfileActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        
        // Dropping the activity's references to its views lets those views be collected once the
        // activity is gone.
        target.mLlProfileHeader = null;
        target.mCivUserHeader = null;
        target.mEvUserName = null;
        target.mTvUserBirthday = null;
        target.mTvUserGender = null;
        target.mTvUserHeight = null;
        target.mTvUserBloodType = null;
        target.mTvUserWeight = null;
        target.mTvMarriageState = null;
        target.mTvStandardCulture = null;
        target.mTvUserProfession = null;
        
        // Removing the listeners breaks the link from each view back to the activity, which the
        // listener closures capture.
        viewProfileHeader.setOnClickListener(null);
        viewProfileHeader = null;
        viewUserBirthday.setOnClickListener(null);
        viewUserBirthday = null;
        viewUserGender.setOnClickListener(null);
        viewUserGender = null;
        viewUserHeight.setOnClickListener(null);
        viewUserHeight = null;
        viewUserBloodType.setOnClickListener(null);
        viewUserBloodType = null;
        viewUserWeight.setOnClickListener(null);
        viewUserWeight = null;
        viewMarriageState.setOnClickListener(null);
        viewMarriageState = null;
        viewStandardCulture.setOnClickListener(null);
        viewStandardCulture = null;
        viewUserProfession.setOnClickListener(null);
        viewUserProfession = null;
        viewProfileSubmit.setOnClickListener(null);
        viewProfileSubmit = null;
        
        // The base binding is cleared last, mirroring the constructor, where it was bound first.
        super.unbind();
    }
}
