/*
 * Shows a dialog with the app version and support contact, built as HTML, plus legal text read
 * from a raw resource. onCreate inflates the layout, then fills the info view from getAppInfo,
 * which also sets the dialog title. It fills the legal view from readRawTextFile. Both helpers
 * read resources through the context kept by the constructor.
 */
package com.zenvodor.commons.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.util.AppUtil;
import com.zenvodor.commons.util.Config;
import com.zenvodor.timepasschat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {

    public Context mContext = null;

    public AboutDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lyt_dlg_about);

        TextView tv = (TextView)findViewById(R.id.info_text);
        tv.setText(Html.fromHtml(getAppInfo()));
        // Linkify runs after setText, so the support email address in the rendered text becomes
        // tappable.
        Linkify.addLinks(tv, Linkify.ALL);

        // legal page
        tv = (TextView)findViewById(R.id.legal_text);
        tv.setText(readRawTextFile(R.raw.legal));
        tv.setLinkTextColor(Color.WHITE);
    }

    private String getAppInfo(){
        String appVersion = AppUtil.getAppVersionName();
        String appName = AppUtil.getAppName();
        String feedBackEmail = Config.getCustomerSupportEmail(mContext);

        setTitle("About " + appName);

        StringBuilder sb= new StringBuilder();
        sb.append("<h3>")
                .append("Version: ").append(appVersion)
                .append("</h3>")
                .append("Contact: <br/>")
                .append(feedBackEmail);


        return sb.toString();
    }

    /**
     * Lines are appended without separators, because readLine strips line terminators, so the
     * file's line breaks do not survive. On an IOException the failure is reported to analytics
     * and null is returned.
     */
    private String readRawTextFile(int rId){
        InputStream inputStream = mContext.getResources().openRawResource(rId);

        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while (( line = buf.readLine()) != null)  {
                text.append(line);
            }
        } catch (IOException e) {
            Analytics.sendException(getContext(), "unable to open text file", e, false);
            return null;
        }
        return text.toString();
    }

}
