/*
 * Inflates the event fragment's layout through data binding under the app theme, then checks that
 * the binding's statusLabel and instructionLabel fields point at the tv_status and tv_instruction
 * views. This keeps the two labels as separate views.
 */
package fave.salon.fave_stylist.binding;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import androidx.databinding.DataBindingUtil;
import fave.salon.favestylist.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentStatusBindingTest {
  @Test
  public void statusAndInstructionLabelsAreTheirOwnViews() {
    // The theme wrapper lets attributes the layout takes from the theme resolve during inflation.
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    PaymentStatusBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.fragment_event, null, false);
    assertEquals(R.id.tv_status, binding.statusLabel.getId());
    assertEquals(R.id.tv_instruction, binding.instructionLabel.getId());
  }
}
