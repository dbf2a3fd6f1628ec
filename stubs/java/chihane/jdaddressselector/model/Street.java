// Stand-in for JDAddressSelector (not served by Maven Central): one address level entry.
package chihane.jdaddressselector.model;

public class Street {
}
