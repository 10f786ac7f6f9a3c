package android.support.v4.app;

/**
 * A DialogFragment whose show() also works after the host saved its state: the transaction is
 * committed allowing state loss instead of throwing.
 */
public class FixedDialogFragment extends DialogFragment {

    public FixedDialogFragment() {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // If state was already saved, a later restore loses this dialog instead of throwing.
        transaction.commitAllowingStateLoss();
    }
}
