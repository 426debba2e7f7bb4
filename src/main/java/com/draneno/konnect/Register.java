/*
 * Builds a scrolling form in code that either registers a new member or, when the launch intent's
 * "from" extra is exactly "Profile", edits the current user's details from AppManager.user. Both
 * forms share the view fields and two row indices into the CountryCodes string array:
 * region_position for the dial-code prefix and country_position for the home country. The pickers
 * set these indices, and the submit handler reads the raw array rows back by them to get region
 * codes. Submitting validates the input, shows a progress bar and posts an HTTP request through
 * HttpRequests with this activity as callback and error listener. The success callback hides the
 * progress bar, stores and parses the response through AppManager, then either returns result 100
 * or restarts the app at Loading as a fresh task.
 */
package com.draneno.konnect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.api.MemberRegistration;
import com.draneno.api.UpdateUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the registration, update and HTTP error listener interfaces, so it can pass itself to
 * each request object as both its success callback and its error listener.
 */
public class Register extends NoMenuBaseActivity implements MemberRegistration.MemberRegistrationCallBack, HttpServiceListener.OnHttpErrorListener, UpdateUserInfo.UpdateUserInfoCallBack {

    /**
     * Root container for the form, placed inside the inherited BaseLayout; each layout builder
     * hangs its ScrollView on it.
     */
    RelativeLayout register_rl;
    /**
     * Labels and tappable text buttons. The password and retype labels are only created by
     * setRegisterLayout, so in profile mode they stay null.
     */
    TextView register_display_name_text, register_email_text, register_contact_text, register_contact_prefix_text, register_home_country_choose_text, register_home_country_text, register_password_text, register_retype_text, register_submit;
    /**
     * Input fields. register_password_edt and register_retype_edt exist only in the registration
     * form; the profile form asks for the password in a dialog instead.
     */
    EditText register_display_name_edt, register_email_edt, register_contact_edt, register_password_edt, register_retype_edt;
    /**
     * country_position of -1 means no home country is chosen, and both submit handlers refuse to
     * send while it is -1. region_position starts at 0, so if no array row matches the user, the
     * region code of the first row is sent.
     */
    int country_position = -1, region_position = 0;
    /**
     * Only the value "yes" of is_add_device changes behaviour, in onMemberRegistrationCallBack.
     * Only "Profile" in from changes which form is built.
     */
    String is_add_device = "no", from = "";

    /**
     * Reads the two intent extras, sizes the root container, then builds exactly one of the two
     * forms and fixes label gravity on whatever was created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() can return null when the activity is started without extras; the catch then
        // keeps the field's initial value. With extras present but the key missing, the field
        // becomes "" instead.
        try {
            is_add_device = this.getIntent().getExtras().getString("is_add_device", "");
        } catch (Exception e) {
        }
        try {
            from = this.getIntent().getExtras().getString("from", "");
        } catch (Exception e) {
        }

        // The root is 91% of the screen height and is shifted down by 8% of it. On a 2000 px tall
        // screen that is 1820 px high, starting at y = 160.
        register_rl = new RelativeLayout(context);
        BaseLayout.addView(register_rl);
        register_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.91 * AppManager.screenSize.getScreenSizeY())));
        register_rl.setY((int) (0.08 * AppManager.screenSize.getScreenSizeY()));
        register_rl.setBackgroundColor(0xffd2d6d8);

        // The title is set to Register first and only replaced when building the profile form.
        title_bar.setText(R.string.Register);
        if (from.equals("Profile")) {
            title_bar.setText(R.string.Profile);
            setRegisterLayoutForProfile();
        }else {
            setRegisterLayout();
        }
        // Runs after the builder so it sees whichever fields that builder created; the null checks
        // in setGravity skip the rest.
        setGravity();
    }

    /**
     * Centres label text vertically and centres the two text buttons fully. Each field is
     * null-checked because the profile form never creates the password and retype labels, and
     * without the checks this would throw in profile mode.
     */
    private void setGravity() {
        if (register_display_name_text != null) {
            register_display_name_text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (register_email_text != null) {
            register_email_text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (register_contact_text != null) {
            register_contact_text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (register_contact_prefix_text != null) {
            register_contact_prefix_text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (register_home_country_text != null) {
            register_home_country_text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (register_home_country_choose_text != null) {
            register_home_country_choose_text.setGravity(Gravity.CENTER);
        }
        if (register_password_text != null) {
            register_password_text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (register_retype_text != null) {
            register_retype_text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (register_submit != null) {
            register_submit.setGravity(Gravity.CENTER);
        }
    }
    /**
     * Profile edit form: fields are pre-filled from AppManager.user, email is shown but disabled,
     * and there are no password fields. The Update button instead collects the password in a
     * dialog and sends it with the update request.
     */
    private void setRegisterLayoutForProfile() {
        RelativeLayout.LayoutParams rl_mp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        ScrollView register_sv = new ScrollView(context);
        register_rl.addView(register_sv);
        register_sv.setLayoutParams(rl_mp);

        LinearLayout register_ll = new LinearLayout(context);
        FrameLayout.LayoutParams register_ll_pw = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        register_sv.addView(register_ll);
        register_ll.setLayoutParams(register_ll_pw);
        register_ll.setOrientation(LinearLayout.VERTICAL);

        // ll_m is a full-width row 6% of the screen high. ll_p and ll_s split the contact row at
        // 25% and 65% of the screen width, which together with the 5% side margins on each side
        // fills it. On a 1080 px wide screen that is 270 + 702 + 54 + 54 = 1080 px.
        LinearLayout.LayoutParams ll_m = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.06 * AppManager.screenSize.getScreenSizeY()));
        LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams((int) (0.25 * AppManager.screenSize.getScreenSizeX()), (int) (0.06 * AppManager.screenSize.getScreenSizeY()));
        LinearLayout.LayoutParams ll_s = new LinearLayout.LayoutParams((int) (0.65 * AppManager.screenSize.getScreenSizeX()), (int) (0.06 * AppManager.screenSize.getScreenSizeY()));
        // register_ll_pw is the same object already given to register_ll, so these margins still
        // take effect at the next layout pass.
        register_ll_pw.setMargins((int) (0.05 * AppManager.screenSize.getScreenSizeX()), 0, (int) (0.05 * AppManager.screenSize.getScreenSizeX()), 0);

        register_display_name_text = new TextView(context);
        register_ll.addView(register_display_name_text);
        register_display_name_text.setLayoutParams(ll_m);
        register_display_name_text.setText(R.string.Display_Name_star);
        register_display_name_text.setTextColor(Color.BLACK);
        register_display_name_text.setTextSize(AppManager.textSize(14));

        // The display name starts as the stored name, and the user can edit it.
        register_display_name_edt = new EditText(context);
        register_ll.addView(register_display_name_edt);
        register_display_name_edt.setLayoutParams(ll_m);
        register_display_name_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_display_name_edt.setTextSize(AppManager.textSize(18));
        register_display_name_edt.setText(AppManager.user.display_name);

        register_email_text = new TextView(context);
        register_ll.addView(register_email_text);
        register_email_text.setLayoutParams(ll_m);
        register_email_text.setText(R.string.Email_star);
        register_email_text.setTextColor(Color.BLACK);
        register_email_text.setTextSize(AppManager.textSize(14));

        register_email_edt = new EditText(context);
        register_ll.addView(register_email_edt);
        register_email_edt.setLayoutParams(ll_m);
        register_email_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_email_edt.setTextSize(AppManager.textSize(18));
        register_email_edt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        register_email_edt.setText(AppManager.user.email);
        // The disabled email still gets the non-empty and format checks on submit, and its text is
        // sent as the email value.
        register_email_edt.setEnabled(false);

        register_contact_text = new TextView(context);
        register_ll.addView(register_contact_text);
        register_contact_text.setLayoutParams(ll_m);
        register_contact_text.setText(R.string.Contact);
        register_contact_text.setTextColor(Color.BLACK);
        register_contact_text.setTextSize(AppManager.textSize(14));

        // A LinearLayout defaults to horizontal orientation, so the prefix button and the number
        // field sit side by side in this row.
        LinearLayout register_contact_ll = new LinearLayout(context);
        register_ll.addView(register_contact_ll);

        // The prefix text doubles as a button that opens the dial-code picker.
        register_contact_prefix_text = new TextView(context);
        register_contact_ll.addView(register_contact_prefix_text);
        register_contact_prefix_text.setLayoutParams(ll_p);
        register_contact_prefix_text.setTextColor(0xffffffff);
        register_contact_prefix_text.setTextSize(AppManager.textSize(14));
        // The user's stored dial code, kept when no row of the array has the user's region
        register_contact_prefix_text.setText("+" + AppManager.user.country_code);

        // each entry is "dialCode,regionCode"
        String[] countriesCodes = this.context.getResources().getStringArray(R.array.CountryCodes);
        // rl1 is a mutable copy turned into picker labels in place, keeping the same indices as
        // the raw array. Each row becomes "(+dialCode)" plus the region's display name in the
        // device's default locale. A row "44,GB" becomes "(+44)United Kingdom" under an English
        // locale.
        final ArrayList<String> rl1 = new ArrayList<>(Arrays.asList(countriesCodes));

        for (int i = 0; i < rl1.size(); i++) {
            // Each row must contain a comma, or country[1] throws ArrayIndexOutOfBoundsException.
            String[] country = rl1.get(i).split(",");
            // Entries are matched on region code. If several match, the last one wins. If none
            // match, the prefix keeps the stored dial code and region_position its default of 0.
            if (country[1].equals(AppManager.user.region)) {
                // Logs with an empty tag whenever a row's region code equals the user's region.
                Log.i("", "AppManager.user.home_country=" + country[1]);
                register_contact_prefix_text.setText("+" + country[0]);
                region_position = i;
            }
            // The last row gets the Disable string as its label instead of a country name, but the
            // region match above still applies to it.
            if (i == rl1.size() - 1) {
                rl1.set(i, getResources().getString(R.string.Disable));
            } else {
                Locale loc = new Locale("", country[1]);
                rl1.set(i, "(+" + country[0] + ")" + loc.getDisplayCountry());
            }
        }

        // Each tap reopens the list dialog over the same rl1, so a rewrite done by an earlier pick
        // is still present.
        register_contact_prefix_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageDialogListView(getResources().getString(R.string.Please_Select), new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // dialog is the inherited field holding the dialog that
                        // MessageDialogListView opened.
                        dialog.dismiss();
                        // "(+code)name" becomes "(+code,name"
                        rl1.set(position, rl1.get(position).replace(")", ","));
                        // The list keeps the raw array's order, so the clicked position is also
                        // the row index the submit handler reads the region code from.
                        region_position = position;
                        // The dial code comes from the raw array row, as the last row's label is
                        // Disable. The entry stays rewritten in rl1, so the next time the dialog
                        // opens it shows the comma form for that row.
                        register_contact_prefix_text.setText("+" + getResources().getStringArray(R.array.CountryCodes)[position].split(",")[0]);
                    }
                }, rl1);
            }
        });

        // Phone input type, pre-filled with the stored mobile number; an empty number is allowed
        // on submit.
        register_contact_edt = new EditText(context);
        register_contact_ll.addView(register_contact_edt);
        register_contact_edt.setLayoutParams(ll_s);
        register_contact_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_contact_edt.setTextSize(AppManager.textSize(18));
        register_contact_edt.setInputType(InputType.TYPE_CLASS_PHONE);
        register_contact_edt.setText(AppManager.user.mobile);

        // Horizontal row holding the home-country label and an info icon. The label has weight 10
        // and the icon weight 1, so the label takes 10/11 of the width.
        LinearLayout hc = new LinearLayout(context);
        hc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hc.setOrientation(LinearLayout.HORIZONTAL);
        register_ll.addView(hc);

        ImageView iv = new ImageView(context);
        register_home_country_text = new TextView(context);

        hc.addView(register_home_country_text);
        hc.addView(iv);
        iv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        iv.setImageResource(R.drawable.info);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessagedialogForLongDescription(AppManager.home_country_desc, null);
            }
        });
        // INVISIBLE, not GONE, so the icon still keeps its 1/11 share of the row width.
        iv.setVisibility(View.INVISIBLE);

        register_home_country_text.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (0.06 * AppManager.screenSize.getScreenSizeY()), 10));
        register_home_country_text.setText(R.string.Home_Country_star);
        register_home_country_text.setTextColor(Color.BLACK);
        register_home_country_text.setTextSize(AppManager.textSize(14));

        // Shows the chosen home country and acts as the button that opens its picker.
        register_home_country_choose_text = new TextView(context);
        register_ll.addView(register_home_country_choose_text);
        register_home_country_choose_text.setLayoutParams(ll_m);
        register_home_country_choose_text.setTextColor(0xffffffff);
        register_home_country_choose_text.setTextSize(AppManager.textSize(14));
        register_home_country_choose_text.setGravity(Gravity.CENTER);

        // rl2 is a second copy of the array whose labels are country names only, without dial
        // codes, for the home-country picker.
        countriesCodes = this.context.getResources().getStringArray(R.array.CountryCodes);
        final ArrayList<String> rl2 = new ArrayList<>(Arrays.asList(countriesCodes));

        // Pre-selects the row whose region code equals the stored home_country. If none matches,
        // the button text stays empty and country_position stays -1, so submit refuses until the
        // user picks a country. If several rows match, the last one wins.
        for (int i = 0; i < rl2.size(); i++) {
            final String[] country = rl2.get(i).split(",");
            // The last row is labelled with the Disable string even when it is the selected row,
            // and its index is still recorded.
            if (i == rl2.size() - 1) {
                if (country[1].equals(AppManager.user.home_country)) {
                    register_home_country_choose_text.setText(getResources().getString(R.string.Disable));
                    country_position = i;
                }
                rl2.set(i, getResources().getString(R.string.Disable));
            } else {
                Locale loc = new Locale("", country[1]);
                if (country[1].equals(AppManager.user.home_country)) {
                    register_home_country_choose_text.setText(loc.getDisplayCountry());
                    country_position = i;
                }
                rl2.set(i, loc.getDisplayCountry());
            }
        }

        // Unlike rl1, rl2 is never rewritten, so its labels look the same on every opening.
        register_home_country_choose_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageDialogListView(getResources().getString(R.string.Please_Select), new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        dialog.dismiss();
                        register_home_country_choose_text.setText(rl2.get(position));
                        // The position equals the raw array row, so the submit handler can read
                        // that row's region code.
                        country_position = position;
                    }
                }, rl2);
            }
        });

        // Note about mandatory fields, sized to its own text height rather than a fixed row.
        TextView fill_mandatory_text = new TextView(context);
        register_ll.addView(fill_mandatory_text);
        fill_mandatory_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        fill_mandatory_text.setText(R.string.Mandatory_input_field);
        fill_mandatory_text.setTextColor(Color.BLACK);
        fill_mandatory_text.setTextSize(AppManager.textSize(14));

        // Row-height relative container in which AppManager.setTextView places the submit button.
        RelativeLayout submit_rl = new RelativeLayout(context);
        register_ll.addView(submit_rl);
        submit_rl.setLayoutParams(ll_m);

        // AppManager.setTextView creates the button and adds it to submit_rl; the numeric layout
        // arguments are the same as in the registration form.
        register_submit = AppManager.setTextView(context, 52.7, 0, 37.2, 5.4, 18, Gravity.CENTER, submit_rl);
        register_submit.setText(R.string.Update);
        register_submit.setTextColor(0xffffffff);
        register_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));

        // One-element final array so the anonymous listeners can reach the password EditText. The
        // same EditText is handed to the dialog helper, and its text is read once the user
        // confirms.
        final EditText[] passwordRef = {new EditText(context)};
        passwordRef[0].setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Tapping Update first asks for the password in a dialog; validation and the request only
        // run from the dialog's confirm handler.
        register_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageDialogWithEditTextYesNo(getResources()
                                .getString(R.string.Please_enter_your_password),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Register.this is needed because the listener's own parameter named
                        // dialog shadows the inherited dialog field.
                        Register.this.dialog.dismiss();

                        // The profile form requires only display name, email and a chosen home
                        // country; contact and password may be empty. Each failure shows a message
                        // and returns before the progress bar is shown.
                        if (register_display_name_edt.getText().toString().equals("") ||
                                register_email_edt.getText().toString().equals("") ||
                                country_position == -1) {
                            toast(getResources().getString(R.string.Please_fill_in_the_necessary_information));
                            return;
                        } else if (!AppManager.checkEmail(register_email_edt.getText().toString())) {
                            Toast.makeText(context, getResources().getString(R.string.Please_fill_in_correct), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Re-reads the raw array because rl1 and rl2 now hold display labels, and
                        // rl1 rows may have been rewritten, while the request needs the region
                        // codes in each row's second field.
                        String[] countriesCodes = context.getResources().getStringArray(R.array.CountryCodes);
                        List<String> country_rows = new ArrayList<>(Arrays.asList(countriesCodes));

                        // home_country[1] is the region code of the chosen home-country row.
                        // zipcode[1] is the region code of the dial-code row and is sent as the
                        // region value.
                        String[] home_country = country_rows.get(country_position).split(",");
                        String[] zipcode = country_rows.get(region_position).split(",");

                        showProgressBar();
                        // substring(1) drops the leading "+" of the prefix text, so "+44" is sent
                        // as "44". The prefix text always starts with "+" in this form.
                        requestUpdateUserInfo(register_display_name_edt.getText().toString(),
                                zipcode[1],
                                register_contact_prefix_text.getText().toString().substring(1),
                                register_contact_edt.getText().toString(),
                                register_email_edt.getText().toString(),
                                home_country[1],
                                passwordRef[0].getText().toString());

                    }
                },passwordRef[0]);

            }
        });

        // Empty row of ll_m height that pads the end of the scrolling list below the button.
        TextView end_text = new TextView(context);
        register_ll.addView(end_text);
        end_text.setLayoutParams(ll_m);
        end_text.setTextSize(AppManager.textSize(18));
    }
    /**
     * Blank registration form with password and retype fields. The dial prefix defaults to
     * AppManager.GetCountryZipCode, and the home country starts unchosen, so country_position
     * stays -1 until the user picks one.
     */
    private void setRegisterLayout() {
        RelativeLayout.LayoutParams rl_mp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        ScrollView register_sv = new ScrollView(context);
        register_rl.addView(register_sv);
        register_sv.setLayoutParams(rl_mp);

        LinearLayout register_ll = new LinearLayout(context);
        FrameLayout.LayoutParams register_ll_pw = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        register_sv.addView(register_ll);
        register_ll.setLayoutParams(register_ll_pw);
        register_ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams ll_m = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.06 * AppManager.screenSize.getScreenSizeY()));
        LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams((int) (0.25 * AppManager.screenSize.getScreenSizeX()), (int) (0.06 * AppManager.screenSize.getScreenSizeY()));
        LinearLayout.LayoutParams ll_s = new LinearLayout.LayoutParams((int) (0.65 * AppManager.screenSize.getScreenSizeX()), (int) (0.06 * AppManager.screenSize.getScreenSizeY()));
        register_ll_pw.setMargins((int) (0.05 * AppManager.screenSize.getScreenSizeX()), 0, (int) (0.05 * AppManager.screenSize.getScreenSizeX()), 0);

        register_display_name_text = new TextView(context);
        register_ll.addView(register_display_name_text);
        register_display_name_text.setLayoutParams(ll_m);
        register_display_name_text.setText(R.string.Display_Name_star);
        register_display_name_text.setTextColor(Color.BLACK);
        register_display_name_text.setTextSize(AppManager.textSize(14));

        register_display_name_edt = new EditText(context);
        register_ll.addView(register_display_name_edt);
        register_display_name_edt.setLayoutParams(ll_m);
        register_display_name_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_display_name_edt.setTextSize(AppManager.textSize(18));

        register_email_text = new TextView(context);
        register_ll.addView(register_email_text);
        register_email_text.setLayoutParams(ll_m);
        register_email_text.setText(R.string.Email_star);
        register_email_text.setTextColor(Color.BLACK);
        register_email_text.setTextSize(AppManager.textSize(14));

        register_email_edt = new EditText(context);
        register_ll.addView(register_email_edt);
        register_email_edt.setLayoutParams(ll_m);
        register_email_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_email_edt.setTextSize(AppManager.textSize(18));
        register_email_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        register_contact_text = new TextView(context);
        register_ll.addView(register_contact_text);
        register_contact_text.setLayoutParams(ll_m);
        register_contact_text.setText(R.string.Contact);
        register_contact_text.setTextColor(Color.BLACK);
        register_contact_text.setTextSize(AppManager.textSize(14));

        LinearLayout register_contact_ll = new LinearLayout(context);
        register_ll.addView(register_contact_ll);

        register_contact_prefix_text = new TextView(context);
        register_contact_ll.addView(register_contact_prefix_text);
        register_contact_prefix_text.setLayoutParams(ll_p);
        // The default prefix text is set before the loop; the loop replaces it with the same code
        // when a row matches.
        register_contact_prefix_text.setText("+" + AppManager.GetCountryZipCode(context));

        // each entry is "dialCode,regionCode"
        String[] countriesCodes = this.context.getResources().getStringArray(R.array.CountryCodes);
        final ArrayList<String> rl = new ArrayList<>(Arrays.asList(countriesCodes));

        // Unlike the profile form, this loop matches rows by dial code rather than by region code,
        // and the last row keeps a "(+code)name" label like every other row. When several rows
        // share the dial code, the last one sets region_position.
        for (int i = 0; i < rl.size(); i++) {
            String[] country = rl.get(i).split(",");
            Locale loc = new Locale("", country[1]);
            if (country[0].equals(AppManager.GetCountryZipCode(context))) {
                region_position = i;
                register_contact_prefix_text.setText("+" + country[0]);
            }
            rl.set(i, "(+" + country[0] + ")" + loc.getDisplayCountry());
        }
        register_contact_prefix_text.setTextColor(0xffffffff);
        register_contact_prefix_text.setTextSize(AppManager.textSize(14));

        register_contact_prefix_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageDialogListView(getResources().getString(R.string.Please_Select), new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // "(+code)name" becomes "(+code,name" so the dial code can be split off
                        rl.set(position, rl.get(position).replace(")", ","));
                        region_position = position;
                        // Traced with "(+44)United Kingdom": the rewrite gives "(+44,United
                        // Kingdom", the split gives "(+44", and substring(1) gives "+44", so the
                        // text keeps the "+" that submit strips. The rewritten label stays in rl
                        // and shows in comma form the next time the picker opens.
                        register_contact_prefix_text.setText(rl.get(position).split(",")[0].substring(1));
                    }
                }, rl);
            }
        });

        register_contact_edt = new EditText(context);
        register_contact_ll.addView(register_contact_edt);
        register_contact_edt.setLayoutParams(ll_s);
        register_contact_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_contact_edt.setTextSize(AppManager.textSize(18));
        register_contact_edt.setInputType(InputType.TYPE_CLASS_PHONE);

        LinearLayout hc = new LinearLayout(context);
        hc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hc.setOrientation(LinearLayout.HORIZONTAL);
        register_ll.addView(hc);

        ImageView iv = new ImageView(context);
        register_home_country_text = new TextView(context);

        hc.addView(register_home_country_text);
        hc.addView(iv);
        iv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        iv.setImageResource(R.drawable.info);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessagedialogForLongDescription(AppManager.home_country_desc, null);
            }
        });
        iv.setVisibility(View.INVISIBLE);

        register_home_country_text.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (0.06 * AppManager.screenSize.getScreenSizeY()), 10));
        register_home_country_text.setText(R.string.Home_Country_star);
        register_home_country_text.setTextColor(Color.BLACK);
        register_home_country_text.setTextSize(AppManager.textSize(14));

        register_home_country_choose_text = new TextView(context);
        register_ll.addView(register_home_country_choose_text);
        register_home_country_choose_text.setLayoutParams(ll_m);
        register_home_country_choose_text.setText(R.string.Choose_star);
        register_home_country_choose_text.setTextColor(0xffffffff);
        register_home_country_choose_text.setTextSize(AppManager.textSize(14));
        register_home_country_choose_text.setGravity(Gravity.CENTER);
        // The label list is rebuilt from the raw array on every tap, so nothing carries over
        // between openings. The last row is labelled with the Disable string.
        register_home_country_choose_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String[] countriesCodes = context.getResources().getStringArray(R.array.CountryCodes);
                final ArrayList<String> rl = new ArrayList<>(Arrays.asList(countriesCodes));

                for (int i = 0; i < rl.size(); i++) {
                    String[] country = rl.get(i).split(",");
                    if (i == rl.size() - 1) {
                        rl.set(i, getResources().getString(R.string.Disable));
                    } else {
                        Locale loc = new Locale("", country[1]);
                        rl.set(i, loc.getDisplayCountry());
                    }
                }
                MessageDialogListView(getResources().getString(R.string.Please_Select), new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        dialog.dismiss();
                        register_home_country_choose_text.setText(rl.get(position));
                        // The position matches the raw array row that the submit handler reads the
                        // home-country region code from.
                        country_position = position;
                    }
                }, rl);
            }
        });

        // The password and retype fields exist only in this form and must match exactly before
        // anything is sent.
        register_password_text = new TextView(context);
        register_ll.addView(register_password_text);
        register_password_text.setLayoutParams(ll_m);
        register_password_text.setText(R.string.Password_star);
        register_password_text.setTextColor(Color.BLACK);
        register_password_text.setTextSize(AppManager.textSize(14));

        register_password_edt = new EditText(context);
        register_ll.addView(register_password_edt);
        register_password_edt.setLayoutParams(ll_m);
        register_password_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_password_edt.setTextSize(AppManager.textSize(18));
        register_password_edt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

        register_retype_text = new TextView(context);
        register_ll.addView(register_retype_text);
        register_retype_text.setLayoutParams(ll_m);
        register_retype_text.setText(R.string.Re_H_type_star);
        register_retype_text.setTextColor(Color.BLACK);
        register_retype_text.setTextSize(AppManager.textSize(14));

        register_retype_edt = new EditText(context);
        register_ll.addView(register_retype_edt);
        register_retype_edt.setLayoutParams(ll_m);
        register_retype_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_retype_edt.setTextSize(AppManager.textSize(18));
        register_retype_edt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Empty spacer row between the retype field and the mandatory note.
        TextView end_empty_text = new TextView(context);
        register_ll.addView(end_empty_text);
        end_empty_text.setLayoutParams(ll_m);
        end_empty_text.setTextSize(AppManager.textSize(18));

        TextView fill_mandatory_text = new TextView(context);
        register_ll.addView(fill_mandatory_text);
        fill_mandatory_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        fill_mandatory_text.setText(R.string.Mandatory_input_field);
        fill_mandatory_text.setTextColor(Color.BLACK);
        fill_mandatory_text.setTextSize(AppManager.textSize(14));

        RelativeLayout submit_rl = new RelativeLayout(context);
        register_ll.addView(submit_rl);
        submit_rl.setLayoutParams(ll_m);

        register_submit = AppManager.setTextView(context, 52.7, 0, 37.2, 5.4, 18, Gravity.CENTER, submit_rl);
        register_submit.setText(R.string.Submit);
        register_submit.setTextColor(0xffffffff);
        register_submit.setGravity(Gravity.CENTER);
        register_submit.setTextSize(AppManager.textSize(18));
        register_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
        // Tapping Submit validates the form and, if the checks pass, sends the registration
        // request.
        register_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: empty required fields or no home country, then password
                // mismatch, then email format. The first failure shows a message and returns, so
                // no progress bar appears and no request is made.
                if (register_display_name_edt.getText().toString().equals("") ||
                        register_email_edt.getText().toString().equals("") ||
                        register_password_edt.getText().toString().equals("") ||
                        register_retype_edt.getText().toString().equals("") ||
                        country_position == -1) {
                    toast(getResources().getString(R.string.Please_fill_in_the_necessary_information));
                    return;
                } else if (!register_password_edt.getText().toString().equals(register_retype_edt.getText().toString())) {
                    toast(getResources().getString(R.string.Passwords_do_not_match));
                    return;
                } else if (!AppManager.checkEmail(register_email_edt.getText().toString())) {
                    Toast.makeText(context, getResources().getString(R.string.Please_fill_in_correct), Toast.LENGTH_LONG).show();
                    return;
                }

                // Row indices are resolved against a fresh copy of the raw array, because rl holds
                // rewritten display labels.
                String[] countriesCodes = context.getResources().getStringArray(R.array.CountryCodes);
                List<String> country_rows = new ArrayList<>(Arrays.asList(countriesCodes));

                String[] home_country = country_rows.get(country_position).split(",");
                String[] zipcode = country_rows.get(region_position).split(",");

                showProgressBar();
                // The argument order differs from requestUpdateUserInfo: here the password comes
                // before the email.
                requestMemberRegistration(register_display_name_edt.getText().toString(),
                        zipcode[1],
                        register_contact_prefix_text.getText().toString().substring(1),
                        register_contact_edt.getText().toString(),
                        register_password_edt.getText().toString(),
                        register_email_edt.getText().toString(),
                        home_country[1]);

            }
        });

        TextView end_text = new TextView(context);
        register_ll.addView(end_text);
        end_text.setLayoutParams(ll_m);
        end_text.setTextSize(AppManager.textSize(18));
    }

    /**
     * Packs the seven form values under the keys region, name, countryCode, mobile, email,
     * home_country and password. Registers this activity as callback and error listener, then
     * posts the request through a Handler. The Handler is bound to the calling thread's Looper,
     * here the main thread, so makeRequest runs after the current dialog click handler returns.
     */
    private void requestUpdateUserInfo(String display_name, String region, String contact_prefix, String contact, String email, String home_country, String password) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        try {
            params.add(new BasicNameValuePair("region", region));
            params.add(new BasicNameValuePair("name", display_name));
            params.add(new BasicNameValuePair("countryCode", contact_prefix));
            params.add(new BasicNameValuePair("mobile", contact));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("home_country", home_country));
            params.add(new BasicNameValuePair("password", password));
        } catch (Exception e) {
        }

        // Both listeners are set before the request is posted, so they are in place when
        // makeRequest runs.
        final UpdateUserInfo updateUserInfo = new UpdateUserInfo(context, params);
        updateUserInfo.setUpdateUserInfoCallBack(this);
        updateUserInfo.setOnHttpErrorListener(this);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // The log tag is empty and the message is the same in both request methods.
                Log.i("", "requestAppChecking3");
                HttpRequests.Requests.makeRequest(updateUserInfo);
            }
        });
    }

    /**
     * Sends the same seven keys as requestUpdateUserInfo, through a MemberRegistration request
     * with the same listener wiring and Handler posting.
     */
    private void requestMemberRegistration(String display_name, String region, String contact_prefix, String contact, String password, String email, String home_country) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        try {
            params.add(new BasicNameValuePair("region", region));
            params.add(new BasicNameValuePair("name", display_name));
            params.add(new BasicNameValuePair("countryCode", contact_prefix));
            params.add(new BasicNameValuePair("mobile", contact));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("home_country", home_country));
        } catch (Exception e) {
        }

        final MemberRegistration memberRegistration = new MemberRegistration(context, params);
        memberRegistration.setMemberRegistrationCallBack(this);
        memberRegistration.setOnHttpErrorListener(this);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                Log.i("", "requestAppChecking3");
                HttpRequests.Requests.makeRequest(memberRegistration);
            }
        });
    }

    @Override
    public void onMemberRegistrationCallBack(String response) {
        hideProgressBar();

        try {
            SharedPreferences.Editor edit_response = AppManager.response.edit();
            edit_response.putString("response", response);
            edit_response.commit();
            AppManager.getJSON(response);
        } catch (Exception e) {
        }

        // runOnUiThread runs the block at once when already on the main thread and otherwise posts
        // it there, so navigation works whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            public void run() {
                // When started to add a device, the activity hands result code 100 back to its
                // caller and closes. Otherwise Loading starts with NEW_TASK and CLEAR_TASK, which
                // clears the existing task, this activity included.
                if (is_add_device.equals("yes")) {
                    setResult(100);
                    finish();
                } else {
                    Intent intent = new Intent(context, Loading.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onError(String requestId, int statusCode, String statusMessage) {
        hideProgressBar();

        return false;
    }

    @Override
    public void onUpdateUserInfoCallBack(String response) {
        hideProgressBar();

        try {
            SharedPreferences.Editor edit_response = AppManager.response.edit();
            edit_response.putString("response", response);
            edit_response.commit();
            AppManager.getJSON(response);
        } catch (Exception e) {
        }

        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(context, Loading.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
