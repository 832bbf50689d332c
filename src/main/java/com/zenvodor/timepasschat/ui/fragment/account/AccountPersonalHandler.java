/*
 * Runs the personal page of the account steps, with an age field and a female or male choice. When
 * the view is created, the fields are filled from the shared userProfileDto. validate requires a
 * non-empty age and a checked gender, and updateUserProfile writes both back to the profile.
 */
package com.zenvodor.timepasschat.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvodor.commons.ui.validator.EmptyEditTextValidator;
import com.zenvodor.commons.ui.validator.RadioGroupValidator;
import com.zenvodor.commons.ui.validator.ToastOnEmptyValidator;
import com.zenvodor.commons.ui.validator.ViewValidator;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountPersonalHandler extends BasePageHandlerFragment {
    private EditText ageEt;
    private RadioGroup genderRg;
    private RadioButton femaleRb;
    private RadioButton maleRb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_frg_account_personal, container, false);
    }

    @Override
    public void onViewCreatedInternal(View view, Bundle savedInstanceState) {
        super.onViewCreatedInternal(view, savedInstanceState);
        ageEt = (EditText) view.findViewById(R.id.actAgeEt);
        genderRg = (RadioGroup) view.findViewById(R.id.actGenderRg);
        femaleRb = (RadioButton) view.findViewById(R.id.actFemaleRb);
        maleRb = (RadioButton) view.findViewById(R.id.actMaleRb);

        MasterDataDto.setEmptyName(getString(R.string.please_select));

        // A null age leaves the field empty; otherwise the number is turned into text by string
        // concatenation.
        if (userProfileDto.getAge() != null) {
            ageEt.setText(userProfileDto.getAge() + "");
        }
        // Enum values compare by identity, so any other gender, including null, leaves both
        // buttons unchecked.
        if (UserProfileDto.Gender.F == userProfileDto.getGender()) {
            femaleRb.setChecked(true);
        } else if (UserProfileDto.Gender.M == userProfileDto.getGender()) {
            maleRb.setChecked(true);
        }

        setPrevNextListeners(R.id.actPreviousBtn, R.id.actNextBtn);
    }

    @Override
    public boolean validate() {
        Map<ViewValidator, Integer> viewsMap = new LinkedHashMap<ViewValidator, Integer>();
        // Insertion order is kept, so age is checked before gender.
        viewsMap.put(new EmptyEditTextValidator(ageEt), R.string.age_required);
        viewsMap.put(new RadioGroupValidator(genderRg), R.string.gender_required);

        return !ToastOnEmptyValidator.toastIfInvalid(getActivity(), viewsMap);
    }

    @Override
    public void updateUserProfile() {
        // Integer.valueOf throws NumberFormatException when the text is empty or not a whole
        // number, such as "2a".
        userProfileDto.setAge(Integer.valueOf(ageEt.getText().toString()));
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither branch
        // and leaves the stored gender unchanged.
        int genderCheckedId = genderRg.getCheckedRadioButtonId();
        if (genderCheckedId == R.id.actFemaleRb) {
            userProfileDto.setGender(UserProfileDto.Gender.F);
        } else if (genderCheckedId == R.id.actMaleRb) {
            userProfileDto.setGender(UserProfileDto.Gender.M);
        }
    }
}
