/*
 * Lets Dagger build ApplicationOpenHelper. attach resolves bindings for the Context constructor
 * argument, the UpgradeHelper field and the members of the OrmLiteSqliteOpenHelper superclass. get
 * constructs the helper with the context, then injectMembers sets the field and lets the
 * superclass binding inject its members. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.evmevex.varsity.android.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ApplicationOpenHelper>} through which Dagger provides {@code ApplicationOpenHelper} instances and
 * injects their members.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper>
    implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<UpgradeHelper> field__upgradeHelper;
  private Binding<Context> parameter_context;
  private Binding<OrmLiteSqliteOpenHelper> supertype;

  public ApplicationOpenHelper$$InjectAdapter() {
    super("com.evmevex.varsity.android.persistence.ApplicationOpenHelper", "members/com.evmevex.varsity.android.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    parameter_context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
    field__upgradeHelper = (Binding<UpgradeHelper>) linker.requestBinding("com.evmevex.varsity.android.persistence.UpgradeHelper", ApplicationOpenHelper.class);
    // The "members/" key asks for a binding that only injects the superclass's members rather than
    // one that provides instances.
    supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The context is needed to construct the object, so it goes into getBindings; the field and
    // supertype are needed only for member injection and go into the other set.
    getBindings.add(parameter_context);
    injectMembersBindings.add(field__upgradeHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(parameter_context.get());
    // Without this step _upgradeHelper would stay null, and onUpgrade would throw a
    // NullPointerException when the stored schema is older than DATABASE_VERSION.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = field__upgradeHelper.get();
    supertype.injectMembers(object);
  }

}
