package app.news.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens: an AppCompat activity, so that AppCompat dialogs show on it.
 */
public class BaseActivity extends AppCompatActivity
{
}
