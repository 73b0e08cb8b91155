/*
 * Shows the agreement step of account cancellation: a checkbox gates the next-step button, and a
 * click while it is checked asks a hosting CancelAccountActivity to show its cancel-account
 * screen. The checkbox listener and a one-time read in initListener keep agreeChecked, the
 * button's selected state and its text colour in step.
 */
package app.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zaltarix.R;
import com.zaltarix.ui.setting.account.CancelAccountActivity;

import app.base.BaseFragment;
import app.util3.SafeClickListener;

public class CancelAccountConfirmFragment extends BaseFragment {

    /**
     * Mirrors the checkbox. The click handler reads this field rather than the view, so every
     * place that observes the checkbox must update it.
     */
    private boolean agreeChecked;

    public static CancelAccountConfirmFragment newInstance() {
        Bundle args = new Bundle();
        CancelAccountConfirmFragment fragment = new CancelAccountConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cancel_account_confirm;
    }

    @Override
    public void initListener() {
        super.initListener();
        TextView tvNextStep = (TextView) findView(R.id.tv_next_step);
        AppCompatCheckBox cbAgree = (AppCompatCheckBox) findView(R.id.cb_agree);

        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeChecked = isChecked;
                tvNextStep.setSelected(agreeChecked);
                if (isChecked){
                    tvNextStep.setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FFFFFF));
                }else {
                    tvNextStep.setTextColor(ContextCompat.getColor(requireContext(),R.color.c_80000000));
                }
            }
        });

        // The change listener only fires on later changes, so the current checkbox state is read
        // once here; otherwise an initially checked box would leave the button grey and ignoring
        // clicks.
        agreeChecked = cbAgree.isChecked();
        if (agreeChecked){
            tvNextStep.setTextColor(ContextCompat.getColor(requireContext(),R.color.c_FFFFFF));
        }else {
            tvNextStep.setTextColor(ContextCompat.getColor(requireContext(),R.color.c_80000000));
        }
        tvNextStep.setSelected(agreeChecked);

        tvNextStep.setOnClickListener(new SafeClickListener() {
            @Override
            public void onViewClick(View v) {
                // The button is never disabled. Clicks are simply ignored until the user agrees.
                if (!agreeChecked) {
                    return;
                }

                FragmentActivity activity = requireActivity();
                // Only a CancelAccountActivity host moves on; in any other activity the click does
                // nothing.
                if (activity instanceof CancelAccountActivity) {
                    ((CancelAccountActivity) activity).showCancelAccountFragment();
                }
            }
        });
    }
}
