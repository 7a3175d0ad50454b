package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The app's activities share this parent. */
public class BaseActivity extends AppCompatActivity {
}
