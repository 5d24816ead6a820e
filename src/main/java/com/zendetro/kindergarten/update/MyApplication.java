/*
 * Extends Application with one private Activity field and no methods.
 */
package com.zendetro.kindergarten.update;

import android.app.Activity;
import android.app.Application;

public class MyApplication extends Application {

private Activity homeActivity;

}
