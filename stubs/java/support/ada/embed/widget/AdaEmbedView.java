package support.ada.embed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for the Ada support chat SDK's embed view (not served): no chat service behind it. It
 * shows which bot it would open with the settings it is initialised with.
 */
public class AdaEmbedView extends FrameLayout {
    private final TextView label;
    private Settings settings;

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

    public static final class Settings {
        final String handle;
        final String language;

        private Settings(Builder builder) {
            handle = builder.handle;
            language = builder.language;
        }

        public static final class Builder {
            private final String handle;
            private String language;

            public Builder(String handle) {
                this.handle = handle;
            }

            /** The stand-in has no greetings to show. */
            public Builder greetings(String greetings) {
                return this;
            }

            public Builder language(String language) {
                this.language = language;
                return this;
            }

            /** The stand-in passes no meta fields on. */
            public Builder metaFields(Map<String, String> metaFields) {
                return this;
            }

            public Settings build() {
                return new Settings(this);
            }
        }
    }
}
