package com.evmevex.varsity.android;

import com.evmevex.varsity.android.content.overlays.OverlaysTest;
import com.evmevex.varsity.android.folioview.FolioActivityTest;
import com.evmevex.varsity.android.library.operation.OperationsTest;
import com.evmevex.varsity.android.model.DatabaseTest;

import dagger.Module;

/**
 * Lets the tests have the app's own singletons injected, from the graph the app built at its start.
 */
@Module(addsTo = ApplicationModule.class, injects = { ServicesTest.class, OperationsTest.class, DatabaseTest.class, FolioActivityTest.class, LibraryScreenTest.class, OverlaysTest.class })
public class AppTestModule
{
}
