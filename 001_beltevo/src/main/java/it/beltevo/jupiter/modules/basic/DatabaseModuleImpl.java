/*
 * Thin module over BeanStoreRegistry: each call looks up the store for the given base name and
 * forwards the work to it. foreach wraps the caller's Function1 in the registry's Function type
 * and returns whatever the store's foreach returns. Stopping the module closes the registry
 * instance.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.datacoat.BeanStoreRegistry;
import it.beltevo.datacoat.Function;
import it.beltevo.jupiter.ds.Function1;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.DatabaseModule;

public class DatabaseModuleImpl extends DefaultModule
	implements DatabaseModule{

	@Override
	public void startModule() {
		// No startup needed at the moment.
	}

	@Override
	public void stopModule() {
		BeanStoreRegistry.instance().close();
	}

	@Override
	public void store(String base, Object simpleBean, String recordId) {
		BeanStoreRegistry.instance()
		.get(base)
		.store(simpleBean, recordId);
	}

	@Override
	public void delete(String base, String recordId) {
		BeanStoreRegistry.instance()
		.get(base)
		.delete(recordId);
	}

	@Override
	public <T> T load(String base, String recordId, Class<T> javabeanType) {
		return BeanStoreRegistry.instance()
		.get(base).load(recordId, javabeanType);
	}

	@Override
	public <V, R> R foreach(String base, Class<V> type,
			final Function1<V, R> fun) {
		// Adapter only: evaluate passes the argument unchanged to fun.apply. Note that the type
		// parameter order is R, V here, against V, R for Function1.
		Function<R, V> impl = new Function<R, V>(){
			@Override
			public R evaluate(V argument){
				return fun.apply(argument);
			}
		};
		return BeanStoreRegistry.instance()
		.get(base).foreach(type, impl);
	}
}
