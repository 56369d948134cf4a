/*
 * Final activity that inherits all of its behaviour from BaseActivity and only adds a zero
 * constant.
 */
package cc.braravia.app;

import unnamed.BaseActivity;

public final class MainActivity extends BaseActivity {

    public static final int INITIAL_VALUE = 0;
}
