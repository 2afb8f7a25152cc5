package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.velnelin.fastkitty.service.MessageServiceImpl;

import java.util.Map;

/**
 * The providers of group "app", keyed by the interface they implement, in the shape
 * arouter-compiler generates.
 */
public class ARouter$$Providers$$app implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.velnelin.base.service.MessagesService", RouteMeta.build(RouteType.PROVIDER, MessageServiceImpl.class, "/app/MessageServiceImpl", "app", null, -1, -2147483648));
  }
}
