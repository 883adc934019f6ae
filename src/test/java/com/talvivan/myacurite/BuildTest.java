package com.talvivan.myacurite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The build's resource step: ids the code uses as literals stay pinned, library R classes agree. */
@RunWith(AppTestRunner.class)
public class BuildTest {
  @Test
  public void pinnedIdsAndLibraryResourcesResolve() {
    assertEquals(2132148225, R.xml.global_tracker);
    assertEquals("com.talvivan.myacurite:xml/global_tracker",
        RuntimeEnvironment.getApplication().getResources().getResourceName(2132148225));
    assertEquals(R.attr.colorPrimary, com.google.android.material.R.attr.colorPrimary);
  }
}
