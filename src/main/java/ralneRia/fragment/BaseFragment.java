/*
 * Abstract type that declares no members, giving its subclasses one shared parent.
 */
package ralneRia.fragment;

import androidx.fragment.app.z;

public abstract class BaseFragment extends z {
}
