// Stand-in for the uni-app x runtime's IUniError: the error that modules hand to fail callbacks.
package io.dcloud.uniapp

interface IUniError {
    var errCode: Number
}
