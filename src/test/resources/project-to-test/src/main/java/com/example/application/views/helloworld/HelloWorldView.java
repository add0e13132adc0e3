/*
 * A sample Vaadin view at route "hello", used as a test fixture. It has two labelled text fields
 * and a button whose click shows a notification built from both values. The tests expect the
 * "/hello" URL and the "City" label.
 */
package com.example.application.views.helloworld;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.router.Route;

@Route("hello")
public class HelloWorldView extends HorizontalLayout {

    public HelloWorldView() {
        TextField name = new TextField("Your name");
        TextField city = new TextField("City");
        Button sayHello = new Button("Say hello");
        // Greets the user by name
        sayHello.addClickListener(e -> Notification.show("Hello " + name.getValue() + " from " + city.getValue()));
        add(name, city, sayHello);
    }
}
