/*
 * Builds the direct-event map declared for the view, naming onPageChange and onError, each with
 * its JavaScript prop name under phasedRegistrationNames.bubbled. Double-brace initialization
 * creates anonymous HashMap subclasses, and each call returns a new map.
 */
package com.github.dorribex.reactNativePdfRenderer;

import java.util.HashMap;
import java.util.Map;

public final class PdfRendererViewManagerImpl {
      public static Map<String, Object> createDirectEventTypes() {
          return new HashMap<String, Object>() {{
              put("onPageChange", new HashMap<Object, Object>() {{
                  put("phasedRegistrationNames",
                      new HashMap<String, String>() {{
                          put("bubbled", "onPageChange");
                      }}
                  );
              }});
              put("onError", new HashMap<Object, Object>() {{
                  put("phasedRegistrationNames",
                      new HashMap<String, String>() {{
                          put("bubbled", "onError");
                      }}
                  );
              }});
          }};
      }
  }
