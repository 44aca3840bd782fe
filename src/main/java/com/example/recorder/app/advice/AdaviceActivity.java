/*
 * Feedback form in which four category labels act as a single-choice group, tracked by
 * `selectedType` as an index into `typeViews`. The submit button reads the two text fields and
 * checks category, description and phone in that order. Only the first failing check shows a
 * toast. When all pass, `submit` checks again, requires an 11-character phone, and sends content
 * and phone through `ApiDataSource.getAdvice`. The outcome appears as a message, and pause/resume
 * are reported to the analytics SDK.
 */
package com.example.recorder.app.advice;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.http.BaseObserver;
import app.rx.RxSchedulers;

import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.data.ApiDataSource;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AdaviceActivity extends LyBaseActivity {

  public ImageView backButton;
  public TextView usageTypeView;
  public TextView dataTypeView;
  public TextView featureTypeView;
  public TextView otherTypeView;
  /**
   * The order added here must match the indices 0–3 set by the click listeners and used by
   * `highlightType`.
   */
  public List<TextView> typeViews = new ArrayList<>();
  public EditText contentEdit;
  public EditText phoneEdit;
  public Button submitButton;
  /**
   * The chosen index only gates submission; the request itself carries content and phone.
   */
  public int selectedType = -1;// 未选择时为 -1
  public String description = "", phone = "";
  public Disposable submitDisposable = null;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.advice_activity);
    initViews();
  }

  private void initViews() {
    backButton = findViewById(R.id.back);
    usageTypeView = findViewById(R.id.skwt);
    dataTypeView = findViewById(R.id.dzsj);
    featureTypeView = findViewById(R.id.gnjy);
    otherTypeView = findViewById(R.id.qt);
    typeViews.add(usageTypeView);
    typeViews.add(dataTypeView);
    typeViews.add(featureTypeView);
    typeViews.add(otherTypeView);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    contentEdit = findViewById(R.id.wentineirong);
    phoneEdit = findViewById(R.id.phone);
    submitButton = findViewById(R.id.tijiao);

    // 选择类别
    usageTypeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectedType = 0;
        highlightType(0);
      }
    });
    dataTypeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectedType = 1;
        highlightType(1);
      }
    });
    featureTypeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectedType = 2;
        highlightType(2);
      }
    });
    otherTypeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectedType = 3;
        highlightType(3);
      }
    });

    // 提交
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        description = contentEdit.getText()
          .toString();
        phone = phoneEdit.getText()
          .toString();
        // Checks run in a fixed order: category, then description, then phone. Each tap reports
        // only the first missing item.
        if (selectedType == -1) {
          Toast.makeText(AdaviceActivity.this, "请选择问题", Toast.LENGTH_SHORT)
            .show();
        } else if (description.equals("")) {
          Toast.makeText(AdaviceActivity.this, "请填写详细问题", Toast.LENGTH_SHORT)
            .show();
        } else if (phone.equals("")) {
          Toast.makeText(AdaviceActivity.this, "请填写手机号码", Toast.LENGTH_SHORT)
            .show();
        } else {
          // 提交反馈
          submit(description, phone);
        }
      }
    });
  }

  // 提交反馈
  private void submit(String content, String phone) {
    // Repeats the emptiness checks inside `submit` itself, then adds the length rule.
    if (TextUtils.isEmpty(content)) {
      showTip("请详细描述自己遇到的问题");
      return;
    }

    if (TextUtils.isEmpty(phone)) {
      showTip("请输入您的手机号码");
      return;
    }

    // Only the character count is tested: 10 characters are rejected, while any 11 characters are
    // accepted.
    if (phone.length() != 11) {
      showTip("请填写正确的手机号码");
      return;
    }

    // Each accepted tap starts a new request and reassigns the field, so `onDestroy` disposes the
    // most recent one.
    submitDisposable =
      ApiDataSource.INSTANCE.getAdvice(content, phone).compose(RxSchedulers.<BaseResponse>ioToMain())
        .subscribeWith(new BaseObserver<BaseResponse>() {
          // Every business error shows the same generic message; `errorCode` and `message` are not
          // shown.
          @Override public void onBusinessError(String errorCode, String message) {
            showMessage("系统繁忙");
          }

          @Override public void onSuccess(BaseResponse response) {
            showMessage("提交成功");
          }
        });
  }

  // 选中建议类型，高亮显示
  private void highlightType(int index) {
    // Recolors every label on each call, so exactly one label ends up highlighted and the rest
    // return to the default style.
    for (int i = 0; i < typeViews.size(); i++) {
      if (i == index) {
        typeViews.get(i)
          .setTextColor(Color.parseColor("#FF7268"));
        typeViews.get(i)
          .setBackgroundResource(R.drawable.rectangle_yijianbg);
      } else {
        typeViews.get(i)
          .setTextColor(Color.parseColor("#9e9e9e"));
        typeViews.get(i)
          .setBackgroundResource(R.drawable.rectangle_mainbk);
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Disposing stops a pending response from showing a message after the screen closes.
    if (submitDisposable != null && !submitDisposable.isDisposed()) {
      submitDisposable.dispose();
    }
  }

  @Override public void onPause() {
    super.onPause();
    // Paired with `onResume` below so the analytics SDK can track time spent on this screen.
    MobclickAgent.onPause(this);
  }

  @Override public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }
}
