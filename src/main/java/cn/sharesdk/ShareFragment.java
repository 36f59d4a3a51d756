/*
 * Shows a full-width share panel as a dialog that slides in on start and slides out before
 * closing. When it has arguments, it reads a serialized ShareModel and at once requests a short
 * URL for the model's target URL; the result is stored in the model once the request succeeds.
 * Each button closes the dialog and hands ShareSDK a platform-specific set of share parameters
 * built from that model. onCreateView must run before onActivityCreated and onStart, since both
 * look up views in the inflated layout.
 */
package cn.sharesdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareFragment extends AppCompatDialogFragment {

    private ShareModel shareModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, title-less full-screen theme lets the inflated layout draw its own
        // backdrop and panel.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width becomes the display width in pixels, while the height already set on the window
        // attributes is kept.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        final LinearLayout animLayout = getView().findViewById(R.id.animLayout);
        final Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_pop_enter);
        // The enter animation plays on every onStart, so it runs again when the fragment comes
        // back to the foreground.
        animLayout.startAnimation(an);
    }

    @Override
    public void dismiss() {
        // The dialog stays on screen while the exit animation plays; the real dismissal only
        // happens in onAnimationEnd.
        final Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_pop_exit);
        final LinearLayout animLayout = getView().findViewById(R.id.animLayout);
        animLayout.startAnimation(an);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Qualified super call reaches the base dismiss rather than this override, which
                // would restart the animation and loop.
                ShareFragment.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment places the returned view in its own
        // window.
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because getView() is only non-null after onCreateView has returned.
        setupListener();

        // A tap on the root outside the buttons closes the dialog only when it is cancelable; each
        // button consumes its own clicks.
        if (isCancelable()) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        if (getArguments() != null) {
            // Without arguments shareModel stays null, and sina, qq and qqZone then skip sharing.
            shareModel = (ShareModel) getArguments().getSerializable("shareModel");
            // The short URL arrives asynchronously, so a button pressed before success fires
            // shares whatever getShortUrl returns at that moment; fail leaves the model as it was.
            DwzUtil.create(shareModel.getTargetUrl(), new DwzUtil.DwxCallback() {
                @Override
                public void success(String shortUrl) {
                    shareModel.setShortUrl(shortUrl);
                }

                @Override
                public void fail() {

                }
            });
        }
    }

    private void setupListener() {
        getView().findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sina();
            }
        });
        getView().findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qq();
            }
        });
        getView().findViewById(R.id.qqZone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qqZone();
            }
        });
        getView().findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wx();
            }
        });
        getView().findViewById(R.id.circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circle();
            }
        });
    }

    private void sina() {
        // Closes at once, skipping the exit animation, and is allowed even after the activity has
        // saved its state.
        dismissAllowingStateLoss();
        if (shareModel != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            // Text is the short URL, a space, then the content, e.g. short URL "s" and content "c"
            // give "s c".
            sp.setText(shareModel.getShortUrl() + " " + shareModel.getContent());// 分享文本
            sp.setImageUrl(shareModel.getIconUrl());
            Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            sinaWeibo.share(sp);
        }
    }


    public void qq() {
        dismissAllowingStateLoss();
        if (shareModel != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(shareModel.getTitle());
            // QQ and QZone link the title to the full target URL, not the short one.
            sp.setTitleUrl(shareModel.getTargetUrl()); // 标题的超链接
            sp.setText(shareModel.getContent());// 分享文本
            sp.setImageUrl(shareModel.getIconUrl());
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.share(sp);
        }
    }

    public void qqZone() {
        dismissAllowingStateLoss();
        if (shareModel != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(shareModel.getTitle());
            sp.setTitleUrl(shareModel.getTargetUrl()); // 标题的超链接
            sp.setText(shareModel.getContent());// 分享文本
            sp.setImageUrl(shareModel.getIconUrl());
            Platform qZone = ShareSDK.getPlatform(QZone.NAME);
            qZone.share(sp);
        }
    }

    public void wx() {
        // Uses the animated dismiss; the text is the short URL, a space and the title, with no
        // image set.
        dismiss();
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareModel.getShortUrl() + " " + shareModel.getTitle());
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.share(sp);
    }

    public void circle() {
        dismiss();
        // Moments gets its own ShareParams type, with only the short URL as text plus the icon
        // image.
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setText(shareModel.getShortUrl());
        sp.setImageUrl(shareModel.getIconUrl());
        Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
        wx.share(sp);
    }

}
