package support.ada.embed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Ada support chat SDK's embed view (not served): no chat service behind it. It keeps
 * the settings it is initialised with and shows which bot it would open.
 */
public class AdaEmbedView extends FrameLayout {
    private final TextView label;
    private Settings settings;

    public AdaEmbedView(Context context) {
        this(context, null);
    }

    public AdaEmbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        addView(label);
    }

    public void initialize(Settings settings) {
        this.settings = settings;
        label.setText("Ada chat: " + settings.handle + " (" + settings.language + ")");
    }

    /** Drops the settings of the conversation; the next initialize starts a new one. */
    public void deleteHistory() {
        settings = null;
        label.setText("");
    }

    public void reset() {
        if (settings != null) {
            initialize(settings);
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {
        public final String handle;
        public final String greetings;
        public final String language;
        public final Map<String, String> metaFields;

        private Settings(Builder builder) {
            handle = builder.handle;
            greetings = builder.greetings;
            language = builder.language;
            metaFields = Collections.unmodifiableMap(new HashMap<>(builder.metaFields));
        }

        public static final class Builder {
            private final String handle;
            private String greetings;
            private String language;
            private Map<String, String> metaFields = Collections.emptyMap();

            public Builder(String handle) {
                this.handle = handle;
            }

            public Builder greetings(String greetings) {
                this.greetings = greetings;
                return this;
            }

            public Builder language(String language) {
                this.language = language;
                return this;
            }

            public Builder metaFields(Map<String, String> metaFields) {
                this.metaFields = metaFields;
                return this;
            }

            public Settings build() {
                return new Settings(this);
            }
        }
    }
}
