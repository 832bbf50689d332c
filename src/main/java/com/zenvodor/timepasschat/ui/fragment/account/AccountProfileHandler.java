/*
 * Shows the first page of the account profile pager. Once the base class has loaded the shared
 * profile, it fills a read-only id and creation date and editable username and name fields. Before
 * the base listener saves, validate requires both fields to be non-empty and updateUserProfile
 * copies their trimmed text into the shared profile.
 */
package com.zenvodor.timepasschat.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvodor.commons.ui.validator.EmptyEditTextValidator;
import com.zenvodor.commons.ui.validator.ToastOnEmptyValidator;
import com.zenvodor.commons.ui.validator.ViewValidator;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.dto.MasterDataDto;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountProfileHandler extends BasePageHandlerFragment {

    private TextView profileIdTv;
    private TextView createDateTv;
    private EditText usernameEt;

    private EditText nameEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_frg_account_profile, container, false);
    }

    @Override
    public void onViewCreatedInternal(View view, Bundle savedInstanceState) {
        super.onViewCreatedInternal(view, savedInstanceState);
        profileIdTv = view.findViewById(R.id.actProfileIdTv);
        createDateTv = view.findViewById(R.id.actCreateDateTv);
        usernameEt = view.findViewById(R.id.actUsernameEt);
        nameEt = view.findViewById(R.id.actNameEt);
        // This is a static setting on MasterDataDto, so it stays in effect for later users of that
        // class once this page has been shown.
        MasterDataDto.setEmptyName(getString(R.string.please_select));
        profileIdTv.setText(String.valueOf(userProfileDto.getUserProfileId()));
        // Each %t conversion uses its own argument, so the same date is passed three times to give
        // a dash-separated two-digit day, two-digit month and four-digit year.
        createDateTv.setText(String.format("%td-%tm-%tY",
                userProfileDto.getCreateDate(), userProfileDto.getCreateDate(),
                userProfileDto.getCreateDate()));
        usernameEt.setText(userProfileDto.getUsername());
        nameEt.setText(userProfileDto.getName());
        // View.NO_ID leaves Previous unwired because this is the first page.
        setPrevNextListeners(View.NO_ID, R.id.actNextBtn);
    }

    @Override
    public boolean validate() {
        // LinkedHashMap keeps insertion order, so the username check is handed over before the
        // name check; the helper's result is negated because it reports invalidity.
        Map<ViewValidator, Integer> viewsMap = new LinkedHashMap<>();
        viewsMap.put(new EmptyEditTextValidator(usernameEt), R.string.username_required);
        viewsMap.put(new EmptyEditTextValidator(nameEt), R.string.first_name_required);
        return !ToastOnEmptyValidator.toastIfInvalid(getActivity(), viewsMap);
    }

    @Override
    public void updateUserProfile() {
        // This runs only after validate returns true, and it stores trimmed text that the base
        // listener then sends.
        userProfileDto.setUsername(usernameEt.getText().toString().trim());
        userProfileDto.setName(nameEt.getText().toString().trim());
    }

}
