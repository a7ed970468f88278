package de.hr.hrradio.base.view.onboarding;

import android.app.Activity;
import android.app.Dialog;

import de.hr.hrradio.R;

/**
 * Welcomes the user on the first start; OK closes it.
 */
public class OnboardingDialog extends Dialog {

    public OnboardingDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_onboarding);
        findViewById(R.id.onboardingOkButton).setOnClickListener(v -> dismiss());
    }
}
