/*
 * An ActionBarFragment subclass that declares no members of its own.
 */
package com.rallerel.marathon.personel.record;

import com.rallerel.marathon.ActionBarFragment;

public class DiagramFragment extends ActionBarFragment {
}
