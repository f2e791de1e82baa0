// Stand-in for the vendor UI library's preference fragment: a plain androidx PreferenceFragmentCompat.
package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class m_2 extends PreferenceFragmentCompat {
}
