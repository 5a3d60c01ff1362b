// Registers the stand-ins for the system content providers under their real authorities (tests and the start).
package com.velsatec.stubs.system;

import org.robolectric.Robolectric;

public class SystemProviders {
    public static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        Robolectric.setupContentProvider(NotePadProvider.class, "com.transsion.notebook.NotePad");
        Robolectric.setupContentProvider(NotePadProvider.class, "com.mediatek.notebook.NotePad");
        Robolectric.setupContentProvider(FmRadioProvider.class, "com.android.fmradio");
        // Only the files table answers under media here, unlike the system media provider.
        Robolectric.setupContentProvider(MediaFilesProvider.class, "media");
    }
}
