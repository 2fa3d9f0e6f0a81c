/*
 * Builds placeholder data for the not-used-apps list: generateFakeData creates three groups of
 * five children each, with random numbers and booleans, and stores them for getFakeData.
 */
package com.talletia.storagecleanup.notusedapp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FakeDataUtil {

  private List<NotUsedAppsGroup<NotUsedAppsChild>> mFakeData;

  /**
   * Returns null until generateFakeData has run; each later run replaces the list instead of
   * appending.
   */
  public List<NotUsedAppsGroup<NotUsedAppsChild>> getFakeData() {
    return mFakeData;
  }

  public void generateFakeData() {
    List<NotUsedAppsGroup<NotUsedAppsChild>> fakeGroupList = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      NotUsedAppsGroup<NotUsedAppsChild> notUsedAppsGroup =
          new NotUsedAppsGroup<>("title" + i, new Random().nextInt(100),
          "formatSize" + i,new ArrayList<NotUsedAppsChild>(),new Random().nextBoolean());
      for (int j = 0; j < 5; j++) {
        // Children take the group index for path and formatSize and their own index for name, so
        // all five in a group share a path; the random number lies in 0 to 49.
        NotUsedAppsChild notUsedAppsChild = new NotUsedAppsChild("path" + i, "name" + j,
            new Random().nextInt(50), "formatSize" + i, 0, new Random().nextBoolean(), null, null);
        notUsedAppsGroup.addChild(notUsedAppsChild);
      }
      fakeGroupList.add(notUsedAppsGroup);
    }
    mFakeData = fakeGroupList;
  }
}
