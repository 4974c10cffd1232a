// The host's parts that Robolectric does not play, registered for the start and the tests:
// the stand-in providers of Android's own data and the replacement of the app's servers.
package stubs;

public class HostStubs {

	/** Registers every stand-in; call it once per test, before the app's screens start. */
	public static void register() {
		WeatherServer.register();
		ContactsProviderStub.register();
		SmsProviderStub.register();
		CallLogProviderStub.register();
	}
}
