package app.livedata;

import androidx.lifecycle.r_2;

public interface LiveDataProvider {
    r_2 getSource();
}
