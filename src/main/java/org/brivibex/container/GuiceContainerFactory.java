/*
 * Builds a Guice injector from the comma-separated class list in the register-controls init
 * parameter, then acts as the bean source for the REST layer. findAllBeans walks every binding and
 * instantiates those whose raw type carries ControlMarked. destroy calls destroy on each such bean
 * that implements Destroyable. init must run first, since the other two read the injector it sets.
 */
package org.brivibex.container;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.brivibex.web.Config;
import org.brivibex.web.ControlMarked;
import org.brivibex.web.Destroyable;
import org.brivibex.web.RestException;
import org.brivibex.web.RestProcess;

/**
 * 类描述：Guice 容器工厂，RestProcess 以 "Guice" 之名加载。
 */
public class GuiceContainerFactory implements ContainerFactory {
	private Injector injector;

	public void init(Config config) throws RestException {
		try {
			injector=Guice.createInjector(new Register(
					config.getInitParameter(RestProcess.IOC_REGISTER_CONTROLS).split(",")));
		} catch (Exception e) {
			// Any exception from reading the parameter or building the injector is rewrapped, so
			// callers only see RestException.
			throw new RestException(e);
		}
	}

	public List<Object> findAllBeans() {
		List<Object> beans=new ArrayList<Object>();
		for(Binding<?> binding:injector.getBindings().values()){
			if(binding.getKey().getTypeLiteral().getRawType().isAnnotationPresent(ControlMarked.class))
				beans.add(binding.getProvider().get());
		}
		return beans;
	}

	public void destroy() {
		// Beans are fetched again from the providers here; with unscoped bindings these can be
		// fresh instances rather than the ones handed out earlier.
		for(Object bean:findAllBeans()){
			if(bean instanceof Destroyable)
				((Destroyable)bean).destroy();
		}
	}
}
