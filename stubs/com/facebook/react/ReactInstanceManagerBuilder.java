// Stand-in for React Native's com.facebook.react.ReactInstanceManagerBuilder (React Native's runtime
// cannot run on a JVM). Collects the application and the packages whose modules are registered.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    /**
     * Unlike React Native, build() skips the JS bundle check it makes when dev support is off.
     */
    public ReactInstanceManager build() {
        Objects.requireNonNull(application, "Application property has not been set with this builder");
        return new ReactInstanceManager(application, packages);
    }
}
