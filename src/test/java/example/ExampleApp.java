/*
 * Test app launched under the name example with 8080 passed to start; preload always returns true.
 */
package example;

import com.velsavan.ZenApp;

public class ExampleApp extends ZenApp {

    public static void main(String[] args) {
        new ExampleApp().start(args, "example", 8080);
    }

    @Override
    public boolean preload() {
        return true;
    }
}
