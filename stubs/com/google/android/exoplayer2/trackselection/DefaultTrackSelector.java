// Stand-in for ExoPlayer 2's DefaultTrackSelector: keeps its parameters, the disabled renderers and the
// preferred text language.
package com.google.android.exoplayer2.trackselection;

import java.util.HashSet;
import java.util.Set;

public class DefaultTrackSelector {

    private Parameters parameters = new Parameters(null, new HashSet<>());

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters);
    }

    /**
     * Only stores the built parameters; unlike ExoPlayer's, it triggers no track reselection, and
     * ExoPlayerFactory here ignores the selector, so the language and disabled renderers change no
     * playback.
     */
    public void setParameters(ParametersBuilder parametersBuilder) {
        parameters = parametersBuilder.build();
    }

    public static final class Parameters {

        public final String preferredTextLanguage;
        private final Set<Integer> disabledRenderers;

        Parameters(String preferredTextLanguage, Set<Integer> disabledRenderers) {
            this.preferredTextLanguage = preferredTextLanguage;
            this.disabledRenderers = disabledRenderers;
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }
    }

    public static final class ParametersBuilder {

        private String preferredTextLanguage;
        private final Set<Integer> disabledRenderers;

        ParametersBuilder(Parameters parameters) {
            preferredTextLanguage = parameters.preferredTextLanguage;
            disabledRenderers = new HashSet<>(parameters.disabledRenderers);
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) disabledRenderers.add(rendererIndex);
            else disabledRenderers.remove(rendererIndex);
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        Parameters build() {
            return new Parameters(preferredTextLanguage, new HashSet<>(disabledRenderers));
        }
    }
}
