package com.zentetor.consumer.fx.communication.responses.bralelor;

/**
 * Reply to creating the account: it names the account as the account description does.
 */
public class AccountCreateResponse extends UserDescribeAccountsResponse {
}
