/*
 * Secures every HTTP request with Auth0 RS256 JWT validation against the configured audience and
 * issuer. It then requires a specific authority on three route groups and only authentication
 * everywhere else.
 */
package com.bravefen.client.ims.config;

import com.auth0.spring.security.api.JwtWebSecurityConfigurer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

@Configuration
public class SecurityConfig extends WebSecurityConfigurerAdapter {

	@Value(value = "${ims.auth0.audience}")
	private String audience;

	@Value(value = "${ims.auth0.issuer}")
	private String issuer;

	@Override
	protected void configure(final HttpSecurity http) throws Exception {
		JwtWebSecurityConfigurer.forRS256(audience, issuer).configure(http).authorizeRequests()
				.antMatchers(HttpMethod.POST, "/cmm/**").hasAuthority("cmm:send-plan")
				.antMatchers(HttpMethod.GET, "/api/patient/**").hasAuthority("read:patient")
				.antMatchers(HttpMethod.POST, "/api/engaged-md/**").hasAuthority("engagedmd:post-patient").anyRequest()
			.authenticated();
	}
}
