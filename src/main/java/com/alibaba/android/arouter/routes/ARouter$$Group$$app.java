package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velnelin.fastkitty.service.MessageServiceImpl;
import com.velnelin.fastkitty.ui.MainActivity;
import com.velnelin.fastkitty.ui.feedback.FeedbackActivity;
import com.velnelin.fastkitty.ui.me.MessageActivity;
import com.velnelin.fastkitty.ui.web.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The routes of group "app" (the @Route classes), in the shape arouter-compiler generates; the
 * parameter types are those of their @Autowired fields (3 = int, 8 = String).
 */
public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/app/FeedbackActivity", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/app/FeedbackActivity", "app", null, -1, -2147483648));
    atlas.put("/app/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/MainActivity", "app", new HashMap<String, Integer>(){{put("from", 8); put("index", 3); }}, -1, -2147483648));
    atlas.put("/app/MessageActivity", RouteMeta.build(RouteType.ACTIVITY, MessageActivity.class, "/app/MessageActivity", "app", null, -1, -2147483648));
    atlas.put("/app/MessageServiceImpl", RouteMeta.build(RouteType.PROVIDER, MessageServiceImpl.class, "/app/MessageServiceImpl", "app", null, -1, -2147483648));
    atlas.put("/app/WebViewActivity", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/app/WebViewActivity", "app", new HashMap<String, Integer>(){{put("from", 8); put("pageUrl", 8); put("pageTitle", 8); }}, -1, -2147483648));
  }
}
