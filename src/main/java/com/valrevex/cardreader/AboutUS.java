package com.valrevex.cardreader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.cardreader.Customization.CustomTextView;

public class AboutUS extends Fragment {

    CustomTextView tv_versionName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.activity_about_us, container, false);
        tv_versionName = (CustomTextView)v.findViewById(R.id.tv_versionName);
        tv_versionName.setText("Version " + getVersion(getActivity()));
        return v;

    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    public String getVersion(Context context){

        String s = "";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Concatenating with "" turns a null versionName into the text "null" instead of
            // throwing.
            s = ""+pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }


}
