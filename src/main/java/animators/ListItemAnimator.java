package animators;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the drawer list.
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
