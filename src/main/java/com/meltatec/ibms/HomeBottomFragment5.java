/*
 * Builds the account and settings screen of the bottom navigation. It shows the stored account and
 * the app version, sends each settings row to its own activity or to an in-app web page, and
 * checks the server for a newer build. onCreateView inflates the layout and binds the annotated
 * fields. onActivityCreated then finds the other rows through the host activity, so this
 * fragment's view must already be attached when those lookups run. The login identity saved in
 * preferences decides whether the secure-settings and bind-phone rows are visible. getAppVersion,
 * download and postPushUnbind send signed POST requests, and their callbacks update dialogs,
 * toasts or the log.
 */
package com.meltatec.ibms;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltatec.ibms.appupdate.AppInnerDownLoder;
import com.meltatec.ibms.bean.VersionBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Extends PictureSelectorFragment so it can register an OnPictureSelectedListener, which receives
 * the chosen image as a Uri and a Bitmap.
 */
public class HomeBottomFragment5 extends PictureSelectorFragment {

    /**
     * Header image found in the host activity during onActivityCreated; it is null until then, so
     * initEvents must not run earlier.
     */
    ImageView imageView;

    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.rl_bindPhone)
    RelativeLayout rl_bindPhone;
    @BindView(R.id.secureSet)
    RelativeLayout secureSet;


    /**
     * Becomes true when the user taps cancel on the update dialog; nothing in this class sets it
     * back to false.
     */
    public boolean ignore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_bottom_fragment5, null);
        // Binding must follow inflation because it fills tvVersion, tvPhone, rl_bindPhone and
        // secureSet from this view; those fields stay null until this line has run.
        ButterKnife.bind(this, view);
        CommonUtils.switchLanguage(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lookups through getActivity() search the host's whole hierarchy, which includes this
        // fragment's view once it has been attached.
        imageView = getActivity().findViewById(R.id.main_frag_picture_iv);
        imageView.setImageResource(R.drawable.new_icon_my_head);
        // Shows the saved account name as stored, with no formatting applied.
        String phone = PreferenceUtil.getString("key_user_account", "");
        tvPhone.setText(phone);
        tvVersion = getActivity().findViewById(R.id.tvVersion);
        tvVersion.setText(CommonUtils.getVersionName(getActivity()));

        ImageView about = getActivity().findViewById(R.id.back1);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Login_Activity.class);
                HomeBottomFragment5.this.startActivity(intent);
            }
        });

        // Secure settings is shown only when identity is 2 and the company id is anything other
        // than 1. Identity 2 with company 5 reveals the row; identity 2 with company 1, or
        // identity 3, leaves the layout's visibility unchanged.
        int identity = PreferenceUtil.getInt("key_login_identity", 0);
        int company_id = PreferenceUtil.getInt("key_login_company_id", 0);
        if(identity == 2){
            if(company_id != 1) {
                secureSet.setVisibility(View.VISIBLE);
            }
        }

        getActivity().findViewById(R.id.llWarranty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identity is read again at click time rather than captured earlier, so a
                // preference change made after the screen loads still counts. Identity 4 gets a
                // no-permission toast and no navigation.
                if (PreferenceUtil.getInt("key_login_identity", 0) == 4) {
                    ToastUtil.showMsg(getString(R.string.no_permission));
                    return;
                }
                Intent intent = new Intent(getActivity(), RepairListBottom.class);
                startActivity(intent);
            }
        });

        getActivity().findViewById(R.id.rlChangePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PasswordChange.class);
                startActivity(intent);
            }
        });

        rl_bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BindPhone.class);
                startActivity(intent);

            }
        });

        secureSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session id is read at tap time and added to the page address as the sid
                // query parameter, together with getData=true.
                String sid = PreferenceUtil.getString("key_user_sid", "");
                Intent intent = new Intent(getActivity(), Web.class);
                intent.putExtra("title", getString(R.string.str_secure_set));
                intent.putExtra("url", "https://app.service.example:883/front/battery_h5_android/dist/index.html#/secureSetting?sid=" + sid + "&getData=true");
                startActivity(intent);
            }
        });
        // Identities 3 and 4 hide the bind-phone row with GONE, so it takes no space; every other
        // identity keeps the layout default.
        int identity_bind = PreferenceUtil.getInt("key_login_identity", 0);
        if(identity_bind == 3 || identity_bind ==4){
            rl_bindPhone.setVisibility(View.GONE);
        }

        getActivity().findViewById(R.id.llLangage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LanguageSettings.class);
                startActivity(intent);
            }
        });

        getActivity().findViewById(R.id.llSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationSettings.class);
                startActivity(intent);
            }
        });

        getActivity().findViewById(R.id.rlAppVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppVersion();
            }
        });

        getActivity().findViewById(R.id.rlAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Web receives its page title and address through the "title" and "url" extras,
                // the same pair used by the secure-settings and question rows.
                Intent intent = new Intent(getActivity(), Web.class);
                intent.putExtra("title", getString(R.string.about_ting_and_tang));
                intent.putExtra("url", "https://app.service.example:883/front/battery_h5_android/dist/index.html#/aboutUs?");
                startActivity(intent);
            }
        });

        getActivity().findViewById(R.id.rlUserAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserAgreement.class);
                startActivity(intent);
            }
        });

        getActivity().findViewById(R.id.rlQuestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Web.class);
                String sid = PreferenceUtil.getString("key_user_sid", "");
                intent.putExtra("title", getString(R.string.str_normal_question));
                intent.putExtra("url", "https://app.service.example:883/front/battery_h5_android/dist/index.html#/question?sid=" + sid);
                startActivity(intent);
            }
        });

        TextView textView = getActivity().findViewById(R.id.textView14);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unbind request is built first, so its common parameters and token are read
                // before logoutToLogin is called. The request then finishes asynchronously and is
                // not waited for.
                postPushUnbind();
                CommonUtils.logoutToLogin(getActivity());
            }
        });

        // Must come after imageView is assigned above, because initEvents uses it.
        initEvents();

    }

    /**
     * Attaches the header click handler and the picture-selection callback. When a picture is
     * selected, its bitmap replaces the header image and a long toast shows a fixed prefix
     * followed by the decoded path of the saved file.
     */
    public void initEvents() {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setOnPictureSelectedListener(new OnPictureSelectedListener() {
            @Override
            public void onPictureSelected(Uri imageUri, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                String msg = "图片已经保存到:" + Uri.decode(imageUri.getEncodedPath());
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Asks the server for the current app version and lets the user choose whether to download it.
     * The loading dialog is hidden at the start of both callbacks. If the reply parses and its
     * result is "1", the local version name is compared with data.version by plain string
     * equality. For example, local "1.2.0" against server "1.2.1" opens the update dialog, while
     * identical strings show the latest-version toast. Any other result shows the server's message
     * text.
     */
    private void getAppVersion() {
        LoadingDialog.show(getActivity(), R.string.loadingFromInternet, false, null);
        Map<String, String> params = new HashMap<>();
        params.putAll(CommonUtils.getCommonParams());
        // The token is derived from the map after the common parameters are copied in and before
        // the token itself is added, so it covers exactly those parameters.
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/common/getAppVersion", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(getActivity(), R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.gone();
                try {

                    // A null bean, for example from an empty body, gives the same network-error
                    // toast as a failed request.
                    VersionBean versionBean = GsonUtil.GsonToBean(response, VersionBean.class);
                    if (versionBean == null){
                        LoadingDialog.gone();
                        ToastUtil.showMsg(getActivity(), R.string.internetWrong);
                        return;
                    }
                    if (versionBean.getResult().equals("1")) {
                        if (!TextUtils.equals(CommonUtils.getVersionName(getActivity()) , versionBean.getData().getVersion())){
                            // The dialog cannot be closed by touching outside it, so the user must
                            // choose submit or cancel.
                            final Dialog dialog = new Dialog(getContext());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(View.inflate(getContext(), R.layout.message_tip, null));
                            dialog.show();

                            TextView content = dialog.findViewById(R.id.message);
                            content.setText(getString(R.string.has_new_version_do_you_update));

                            // Submit closes the dialog before starting the download and passes on
                            // the same parsed bean.
                            dialog.findViewById(R.id.submit).setOnClickListener(v -> {
                                dialog.dismiss();
                                download(versionBean);
                            });

                            TextView cancel = dialog.findViewById(R.id.cancel);
                            // The message_tip layout's cancel button and divider are made visible
                            // here, so this dialog offers two choices.
                            cancel.setVisibility(View.VISIBLE);
                            cancel.setOnClickListener(v -> {
                                dialog.dismiss();
                                ignore = true;
                            });

                            dialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                        }else {
                            ToastUtil.showMsg(getString(R.string.is_latest_version));
                        }

                    } else {

                        ToastUtil.showMsg(versionBean.getMessage());

                    }


                } catch (Exception e) {
                    // Any exception while reading the reply, such as a missing data object, is
                    // only printed. The loading dialog is already hidden and no toast appears.
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Hands the download to AppInnerDownLoder with the address from data.android, the app name as
     * the file name, a title formatted with the new version string, and a fixed description.
     */
    private void download(VersionBean versionBean) {
        String title = String.format(getString(R.string.base_version_update_title), versionBean.getData().getVersion());
        String file_name = getString(R.string.app_name);
        String description = getString(R.string.base_version_update_content);
        String url = versionBean.getData().getAndroid();
        AppInnerDownLoder.downLoadApk(getActivity(), url, file_name, title, description);
    }

    /**
     * 解除推送绑定
     */
    private void postPushUnbind() {
        // Sent fire-and-forget, signed with the same common parameters and token as getAppVersion.
        // Both outcomes are only written to the log, so a failed unbind does not stop the logout
        // that follows in the caller.
        Map<String, String> params = new HashMap<>();
        params.putAll(CommonUtils.getCommonParams());
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/push/unbind", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("test", "---111--");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("test", "---2222--" + response);
            }
        });
    }
}
