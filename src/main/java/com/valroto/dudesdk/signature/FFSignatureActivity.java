/*
 * Sets the signature layout and adds the signature fragment to its container on the first start
 * only; the fragment, not this activity, produces the result.
 */
package com.valroto.dudesdk.signature;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.utils.NavigationUtils;

/**
 * Hosts an FFSignatureFragment, which sets this activity's result when the signature is submitted.
 */
public class FFSignatureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ff_signature);

        // On recreation the restored fragment redraws the saved signature.
        if (savedInstanceState == null) {
            // The tag is written inline, so any lookup of this fragment must repeat the exact
            // string.
            NavigationUtils.addFragment(getSupportFragmentManager(), new FFSignatureFragment(), R.id.ff_signature_fragment,
                    "com.valroto.dudesdk.signature.TAG_FF_SIGNATURE_FRAGMENT", false);
        }
    }
}
