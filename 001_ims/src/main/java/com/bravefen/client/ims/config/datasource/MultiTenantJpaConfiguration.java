/*
 * Sets up database-per-tenant JPA. It builds one Tomcat-pooled DataSource per tenant DB config,
 * keyed by the config id, and a Hibernate entity manager factory set to the DATABASE multi-tenancy
 * strategy. For each session, Hibernate gets the current tenant from the identifier resolver and a
 * connection for it from the connection provider; both are declared as beans here. The transaction
 * manager runs on the primary EntityManagerFactory, which is taken from the factory bean. Pool
 * validation settings from ImsDataSourceProperties are applied to each DataSource that is built.
 */
package com.bravefen.client.ims.config.datasource;

import com.bravefen.bo.common.tenant.TenantDbConfig;
import com.bravefen.client.ims.config.ImsDataSourceProperties;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.MultiTenancyStrategy;
import org.hibernate.cfg.Environment;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableConfigurationProperties(JpaProperties.class)
@EnableTransactionManagement
public class MultiTenantJpaConfiguration {

    private ImsDataSourceProperties dataSourceProperties;

    private JpaProperties jpaProperties;

    /**
     * This field is injected after the constructor runs; only dataSourcesImsClient reads it, when
     * Spring invokes that bean method.
     */
    @Qualifier(value = "multiTenantDbConfigurations")
    @Autowired
    private List<TenantDbConfig> multiTenantDbConfigs;

    @Autowired
    MultiTenantJpaConfiguration(final ImsDataSourceProperties dataSourceProperties,
            final JpaProperties jpaProperties) {
        this.dataSourceProperties = dataSourceProperties;
        this.jpaProperties = jpaProperties;
    }

    @Bean(name = "imsClientDatasources")
    public Map<String, DataSource> dataSourcesImsClient() {
        final Map<String, DataSource> result = new HashMap<>();
        // An empty config list yields an empty map. Two configs with the same id leave only the
        // later one, because put overwrites the earlier entry.
        for (final TenantDbConfig dbConfigs : multiTenantDbConfigs) {
            // type() makes the builder produce a Tomcat JDBC pool, so that the pool-specific
            // setters in setDataSourceProperties can be called on the result.
            final DataSourceBuilder<org.apache.tomcat.jdbc.pool.DataSource> factory = DataSourceBuilder.create()
                    .url(dbConfigs.getUrl()).username(dbConfigs.getUsername()).password(dbConfigs.getPassword())
                    .driverClassName(dbConfigs.getDriverClassName()).type(org.apache.tomcat.jdbc.pool.DataSource.class);
            result.put(dbConfigs.getId(), setDataSourceProperties(factory.build()));
        }
        return result;
    }

    @Bean
    public ImsClientMultiTenantConnectionProviderImpl multiTenantConnectionProvider() {
        return new ImsClientMultiTenantConnectionProviderImpl();
    }

    @Bean
    public ImsClientTenantIdentifierResolverImpl currentTenantIdentifierResolver() {
        return new ImsClientTenantIdentifierResolverImpl();
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactoryBean(
            final MultiTenantConnectionProvider multiTenantConnectionProvider,
            final CurrentTenantIdentifierResolver currentTenantIdentifierResolver) {

        final Map<String, Object> hibernateProps = new LinkedHashMap<>();
        // The Spring Boot JPA properties are copied in first, so the three multi-tenant entries
        // put below replace any values configured under the same keys.
        hibernateProps.putAll(this.jpaProperties.getProperties());

        // With the DATABASE strategy, each tenant has its own database and is told apart by its
        // connection, not by schema or by a discriminator column.
        hibernateProps.put(Environment.MULTI_TENANT, MultiTenancyStrategy.DATABASE);
        hibernateProps.put(Environment.MULTI_TENANT_CONNECTION_PROVIDER, multiTenantConnectionProvider);
        hibernateProps.put(Environment.MULTI_TENANT_IDENTIFIER_RESOLVER, currentTenantIdentifierResolver);

        final LocalContainerEntityManagerFactoryBean result = new LocalContainerEntityManagerFactoryBean();
        result.setPackagesToScan(new String[] {});
        result.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        result.setJpaPropertyMap(hibernateProps);

        return result;
    }

    @Bean
    @Primary
    public EntityManagerFactory entityManagerFactory(
            final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean) {
        // getObject returns the factory that was created when the factory bean was initialised.
        // @Primary makes it the default among EntityManagerFactory beans.
        return entityManagerFactoryBean.getObject();
    }

    @Bean(name = "transactionManager")
    public PlatformTransactionManager transactionManager(final EntityManagerFactory entityManagerFactory) {
        final JpaTransactionManager tm = new JpaTransactionManager();
        tm.setEntityManagerFactory(entityManagerFactory);
        return tm;
    }

    /**
     * Changes the given pool and returns the same instance. Only the borrow and idle validation
     * flags and the validation query are set here; every other pool setting keeps whatever the
     * builder left.
     */
    private org.apache.tomcat.jdbc.pool.DataSource setDataSourceProperties(
            final org.apache.tomcat.jdbc.pool.DataSource dataSource) {
        dataSource.setTestOnBorrow(dataSourceProperties.isTestOnBorrow());
        dataSource.setTestWhileIdle(dataSourceProperties.isTestWhileIdle());
        dataSource.setValidationQuery(dataSourceProperties.getValidationQuery());
        return dataSource;
    }
}
