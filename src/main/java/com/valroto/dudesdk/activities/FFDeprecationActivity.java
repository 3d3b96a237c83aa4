package com.valroto.dudesdk.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.models.FFDeprecationModel;

/**
 * This activity displays a message informing the user that the version of the app they are using is
 * no longer supported. If the dismissible field is true, the confirm button is shown and the user can
 * leave this view with the back button. If it is false, they can't.
 */
public final class FFDeprecationActivity
        extends AppCompatActivity {

    /**
     * One key serves both the launch intent extra and the saved instance state, so both paths read
     * the model the same way.
     */
    private static final String KEY_DEPRECATION_MODEL = "com.syrevel.valroto.models.KEY_DEPRECATION_MODEL";
    private FFDeprecationModel deprecationModel;

    public static void openActivity(@NonNull final Context context,
                                    @NonNull final FFDeprecationModel deprecationModel) {
        Intent intent = new Intent(context, FFDeprecationActivity.class);
        intent.putExtra(KEY_DEPRECATION_MODEL, deprecationModel);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ff_deprecation);

        // A fresh launch reads the model from the intent. After recreation the copy written in
        // onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            deprecationModel = getIntent().getParcelableExtra(KEY_DEPRECATION_MODEL);
        } else {
            deprecationModel = savedInstanceState.getParcelable(KEY_DEPRECATION_MODEL);
        }

    final TextView message = findViewById(R.id.ff_deprecation_message);
    final TextView confirm = findViewById(R.id.ff_deprecation_confirm);

        if (message != null) {
            message.setText(deprecationModel.getMessage());
        }

        // The confirm button keeps its layout visibility unless the model is dismissible.
        if (confirm != null && deprecationModel.isDismissible()) {
            confirm.setVisibility(View.VISIBLE);

      confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable(KEY_DEPRECATION_MODEL, deprecationModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed when the model is not dismissible, so the user cannot leave this
        // screen that way.
        if (deprecationModel.isDismissible()) {
            super.onBackPressed();
        }
    }
}
